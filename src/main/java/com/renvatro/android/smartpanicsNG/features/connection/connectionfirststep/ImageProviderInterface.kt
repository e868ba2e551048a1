/*
 * Callback that is handed the Provider a user chose.
 */
package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep

import com.renvatro.android.smartpanicsNG.domain.provider.Provider

interface ImageProviderInterface {
    fun onSelect(provider: Provider)
}
