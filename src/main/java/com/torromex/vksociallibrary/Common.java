package com.torromex.vksociallibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.vksociallibrary.model.VkSocialManager;

/**
 * Helpers shared by the VK module's views and requests.
 */
public final class Common {

    private Common() {
    }

    /**
     * Crops the centre square of src to a circle in a new bitmap and recycles src, as a Picasso
     * Transformation must.
     */
    public static Bitmap createCircleBitmap(Bitmap src) {
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        centre.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
        shader.setLocalMatrix(centre);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        new Canvas(circle).drawCircle(radius, radius, radius, paint);

        src.recycle();
        return circle;
    }

    /**
     * VK objects carry more fields than the entities map, so unknown fields are skipped.
     */
    public static ObjectMapper createMapper() {
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Shows the icon of the game's currency, as set in the manager's VkBaseInput.
     */
    public static void setImageMoneyInImageView(ImageView imageView) {
        int drawableId;
        switch (VkSocialManager.getInstance().getVkBaseInput().getTypeMoney()) {
            case CRYSTALS:
                drawableId = R.drawable.money_crystal;
                break;
            case STARS:
                drawableId = R.drawable.money_star;
                break;
            case DRUGS:
                drawableId = R.drawable.money_drug;
                break;
            default:
                drawableId = R.drawable.money_gold;
                break;
        }
        imageView.setImageResource(drawableId);
    }
}
