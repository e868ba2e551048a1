/*
 * Shows each provider as a rounded, center-cropped image in a list and reports taps back to the
 * caller. The image address is built from the app id given at construction and the provider's id.
 * Glide fetches the image into the row, and a click hands the bound provider to the
 * ImageProviderInterface callback.
 */
package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.provider.Provider

class ImageProviderAdapter(
    private val context: Context,
    private val providers :List<Provider>,
    private val appId: Int,
    private val imageProviderInterface: ImageProviderInterface
): RecyclerView.Adapter<ImageProviderAdapter.ProviderViewHolder>()
{

    override fun getItemCount(): Int {
        return providers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProviderViewHolder {
        return ProviderViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_busisness, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ProviderViewHolder, position: Int) {
        val provider = providers[position]
        // Carga de la imagen
        val imageUrl = "https://images.example/providerImages/${appId}/${provider.id}.jpeg"
        Log.d("ImageProviderAdapter", "Imagen: $imageUrl")
        // The image is cropped to fill the view and then given corners with a 25 pixel radius,
        // with a gray placeholder shown while it loads.
        Glide
            .with(holder.iv.context)
            .load(imageUrl)
            .transform(CenterCrop(), RoundedCorners(25))
            .placeholder(ColorDrawable(Color.GRAY))
            .into(holder.iv)
        // Listener al hacer clic en la imagen
        holder.iv.setOnClickListener {
            // Each bind sets a new listener that holds this position's provider, so a recycled row
            // reports the provider it now shows.
            imageProviderInterface.onSelect(provider)
        }
    }

    /**
     * Holds the row's single ImageView, found once for each inflated view.
     */
    class ProviderViewHolder(view: View): RecyclerView.ViewHolder(view){
        val iv: ImageView = view.findViewById(R.id.image)
    }
}
