/*
 * Shows a toast with a custom layout holding a text and an icon. Both overloads inflate the same
 * layout, fill its text and image views, and show the toast at once. They differ only in whether
 * the image comes as a Drawable or as a resource id resolved through HelperTool.
 */
package garsalor.sien.com.garsalor.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import garsalor.sien.com.garsalor.R;

public class ToastPlus extends Toast {

    ToastPlus(Context context) {

        super(context);
    }

    public static void showToastPlus(Context context, String text, Drawable drawable, int duration){

        ToastPlus toastPlus = new ToastPlus(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, since the toast itself hosts the view.
        View layout = inflater.inflate(R.layout.toastplus, null);

        toastPlus.setView(layout);

        TextView txt = (TextView)layout.findViewById(R.id.textView1);

        ImageView img = (ImageView)layout.findViewById(R.id.imageView1);

        txt.setText(text);
        img.setImageDrawable(drawable);

        // Passed through unchanged, normally Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        toastPlus.setDuration(duration);

        toastPlus.show();

    }
    public static void showToastPlus(Context context, String text, int imgResId, int duration){

        ToastPlus toastPlus = new ToastPlus(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.toastplus, null);

        toastPlus.setView(layout);

        TextView txt = (TextView)layout.findViewById(R.id.textView1);

        ImageView img = (ImageView)layout.findViewById(R.id.imageView1);

        txt.setText(text);
        // The resource id is turned into a Drawable by HelperTool before being set on the image
        // view.
        img.setImageDrawable(HelperTool.getDrawableFromResource(context, imgResId));

        toastPlus.setDuration(duration);

        toastPlus.show();

    }

}
