/*
 * Chooses which image in the Cast media metadata each Cast UI surface shows. Each hint type maps
 * to an index in the metadata's image list. Simulcast items get a rewritten, larger URL for the
 * background slot. When the metadata is null or has too few images, the choice falls back to the
 * base ImagePicker.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import android.net.Uri;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.common.images.WebImage;

import kotlin.text.StringsKt;

public final class CastImagePicker extends ImagePicker {
    @Override
    public WebImage onPickImage(MediaMetadata mediaMetadata, ImageHints imageHints) {
        int imageIndex;
        // Lock-screen and expanded-controller backgrounds share index 3; unknown types use index 0
        // like the route-controller dialog.
        switch (imageHints.getType()) {
            case IMAGE_TYPE_MEDIA_ROUTE_CONTROLLER_DIALOG_BACKGROUND:
            default:
                imageIndex = 0;
                break;
            case IMAGE_TYPE_NOTIFICATION_THUMBNAIL:
                imageIndex = 1;
                break;
            case IMAGE_TYPE_MINI_CONTROLLER_THUMBNAIL:
                imageIndex = 2;
                break;
            case IMAGE_TYPE_LOCK_SCREEN_BACKGROUND:
            case IMAGE_TYPE_EXPANDED_CONTROLLER_BACKGROUND:
                imageIndex = 3;
                break;
        }

        // Example: hint index 2 with only two images (indices 0 and 1) uses the base picker.
        if (mediaMetadata != null && imageIndex < mediaMetadata.getImages().size()) {
            WebImage image;
            // Only the index-3 slot with the Simulcast metadata int equal to 1 is rewritten.
            if (imageIndex == 3 && mediaMetadata.getInt("Simulcast") == 1) {
                // Simulcast images are requested at double size, cropped from the left
                final WebImage webImage = mediaMetadata.getImages().get(imageIndex);
                String widthParameter = webImage.getUrl().getQueryParameter("width");
                Integer parsedWidth = widthParameter != null ? StringsKt.toIntOrNull(widthParameter) : null;
                // A missing or non-numeric width falls back to 640; example: width=720 gives 1440,
                // and width=abc gives 1280.
                int width = (parsedWidth != null ? parsedWidth : 640) * 2;

                String heightParameter = webImage.getUrl().getQueryParameter("height");
                Integer parsedHeight = heightParameter != null ? StringsKt.toIntOrNull(heightParameter) : null;
                // The height default is 1136, so a missing height becomes 2272.
                int height = (parsedHeight != null ? parsedHeight : 1136) * 2;

                // clearQuery drops every existing parameter, keeping only width, height and crop
                // on the new URL.
                Uri.Builder builder = webImage.getUrl().buildUpon().clearQuery();
                builder.appendQueryParameter("width", String.valueOf(width));
                builder.appendQueryParameter("height", String.valueOf(height));
                builder.appendQueryParameter("crop", "left");
                image = new WebImage(builder.build());
            } else {
                image = mediaMetadata.getImages().get(imageIndex);
            }

            return image;
        } else {
            return super.onPickImage(mediaMetadata, imageHints);
        }
    }
    
}
