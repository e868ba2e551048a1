package com.renvatro.android.smartpanicsNG.features.common.usecase;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/** Runs a request on the executor scheduler and reports on the post-execution one. */
public abstract class UseCase<T> {

    private final Scheduler executor;
    private final Scheduler postExecution;
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected UseCase(Scheduler executor, Scheduler postExecution) {
        this.executor = executor;
        this.postExecution = postExecution;
    }

    /** Built when executed, so a missing server becomes an onError. */
    protected abstract Observable<T> buildObservable() throws Exception;

    public void execute(DisposableObserver<T> observer) {
        disposables.add(Observable.defer(this::buildObservable)
                .subscribeOn(executor)
                .observeOn(postExecution)
                .subscribeWith(observer));
    }

    /** Drops the running requests; the use case can be executed again. */
    public void dispose() {
        disposables.clear();
    }
}
