/*
 * Fetches the inbox for the device's IMEI through the Retrofit service and maps the response to
 * its rows. Before handing the list on, the map step counts the unread messages and stores that
 * count in GlobalData.
 */
package com.renvatro.android.smartpanicsNG.features.inbox.usecase;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/** The inbox of this device; also sets GlobalData's unread count. */
public class GetInboxMessagesUseCase extends UseCase<List<MessageEntity>> {

    public GetInboxMessagesUseCase(Scheduler executor, Scheduler postExecution) {
        super(executor, postExecution);
    }

    @Override
    protected Observable<List<MessageEntity>> buildObservable() {
        return ServiceGenerator.getSmartPanicService().getInbox(RenvaTroApplication.getAppGlobalData().getImei())
                .map(response -> {
                    List<MessageEntity> messages = response.getRows();
                    int unread = 0;
                    for (MessageEntity message : messages) {
                        if (!message.isLeido()) unread++;
                    }
                    RenvaTroApplication.getAppGlobalData().setInboxUnreadMessages(unread);
                    return messages;
                });
    }
}
