// Stand-in for android-gif-drawable's GifImageView, whose native library loads on Android only:
// an ImageView that shows the resource (its first frame).
package pl.droidsonroids.gif;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class GifImageView extends AppCompatImageView {

    public GifImageView(Context context) {
        super(context);
    }
}
