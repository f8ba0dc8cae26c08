/*
 * Picks the largest centered square of the input, offsets a clamped bitmap shader onto it, and
 * fills a circle inscribed in that square, returning the new bitmap and recycling the input.
 */
package image.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a bitmap to a centered circle.
 */
public class CropCircleTransformation implements Transformation {

  @Override
  public String key() {
    // Constant because the output depends on no parameters; Picasso uses this key to cache
    // results.
    return "CropCircleTransformation()";
  }

  @Override
  public Bitmap transform(Bitmap source) {
    int size = Math.min(source.getWidth(), source.getHeight());

    // Example: 400×300 gives size 300, x 50 and y 0, so only the horizontal margin is cut.
    int x = (source.getWidth() - size) / 2;
    int y = (source.getHeight() - size) / 2;

    Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);

    Paint paint = new Paint();
    BitmapShader shader =
            new BitmapShader(source, Shader.TileMode.CLAMP,
                             Shader.TileMode.CLAMP);
    if (x != 0 || y != 0) {
      Matrix matrix = new Matrix();
      matrix.setTranslate(-x, -y);
      shader.setLocalMatrix(matrix);
    }
    paint.setShader(shader);
    paint.setAntiAlias(true);

    float r = size / 2f;
    canvas.drawCircle(r, r, r, paint);

    // Picasso expects the input to be recycled once a different bitmap is returned.
    source.recycle();

    return result;
  }
}
