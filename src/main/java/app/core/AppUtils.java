/*
 * Bundles unrelated static helpers with an abstract path step that subclasses implement. encrypt
 * builds an AES key from randomKey and returns the ciphertext together with that key.
 * addSuppressedSafe attaches a suppressed exception, using a looked-up method on old platforms,
 * and rethrows any failure through sneakyThrow. showDialog stores its activity, countdown and
 * dialog in the shared static fields, and each call overwrites the values from the previous call.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import app.ui.main.ExitDialogClickListener;
import base.BaseActivity;
import com.garlarex.mhyxapp.R;
import kotlin.jvm.internal.Intrinsics;
import platform.SdkVersionHolder;
import compat.SuppressedMethodHolder;

public abstract class AppUtils {
    /**
     * Static state written only by showDialog: the activity reference and countdown stay here
     * until the next call replaces them.
     */
    public static BaseActivity callback = null;
    public static AlertDialog dialog = null;
    public static int countdown = 0;

    // Encrypts with a fresh random key and returns the Base64 ciphertext together with that key
    public static JSONObject encrypt(String data){
        JSONObject json = new JSONObject();
        try {
            // The key is 16 ASCII characters, so it gives 16 key bytes and AES runs with a 128-bit
            // key.
            String seed = randomKey();
            byte dataBytes[] = data.getBytes("utf-8");
            SecretKeySpec skey = new SecretKeySpec(seed.getBytes("utf-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skey);

            // Base64.DEFAULT wraps long output with line breaks and ends it with a newline, so the
            // "txt" value is not a single-line string.
            String flag = Base64.encodeToString(cipher.doFinal(dataBytes), Base64.DEFAULT);
            json.put("txt", flag);
            json.put("key", seed);
        } catch (Exception e) {
            // Any failure is wrapped in a RuntimeException, including the NullPointerException
            // from a null data.
            throw new RuntimeException(e);
        }
        return json;
    }

    public static void addSuppressedSafe(Throwable t, Throwable e) {
        try {
            // A null argument throws here, but the catch below rethrows it unchanged through
            // sneakyThrow.
            Intrinsics.checkNotNullParameter(t, "<this>");
            Intrinsics.checkNotNullParameter(e, "exception");
            // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException, so
            // the same instance is skipped.
            if (t == e) return;
            Integer sdkInt = SdkVersionHolder.sdkVersion;
            // Old platforms go through the reflectively looked-up method
            if (sdkInt != null && sdkInt.intValue() < 19) {
                Method method = SuppressedMethodHolder.addSuppressedMethod;
                // When the looked-up method is null, e is dropped silently. A null sdkVersion
                // skips this branch and uses the direct call.
                if (method != null) {
                    method.invoke(t, e);
                }
                return;
            }
            t.addSuppressed(e);
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw is never reached and only satisfies Java's
            // rule that the statement must end the path.
            throw sneakyThrow(thrown);
        }
    }

    public static String randomKey(){
        String seed = "";
        final int c = 16;
        String[] str = {"A","1","a","B","b","C","2","c","D","d","E","3","e","F","f","J","4","j","H","h","I","5","i","J","j","K","6","k","L","l","M","m","7","n","N","O","o","8","p","P","q","Q","r","9","s","R","t","S","u","0","v","T","w","U","x","V","y","W","X","Y","Z","z"};
        Random random = new SecureRandom();
        // Each of the 16 characters is drawn uniformly by SecureRandom from the first 62 entries
        // of str.
        for(int i = 0;i < c; i++){
            seed += str[random.nextInt(62)];
        }
        return seed;
    }

    public static List wrapInList(Object obj) {
        // The result is an immutable one-element list, and a null obj is allowed as its element.
        List singletonList = Collections.singletonList(obj);
        Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(...)");
        return singletonList;
    }

    public static void showDialog(Context activity,String text,int count) {
        AlertDialog.Builder builder=new AlertDialog.Builder(activity);
        // Back presses and outside touches cannot dismiss the dialog.
        builder.setCancelable(false);
        View view=View.inflate(activity,R.layout.count_dialog,null);
        builder.setView(view);

        TextView txt=(TextView)view.findViewById(R.id.info);
        txt.setText(text);
        // Throws ClassCastException when the context is not a BaseActivity.
        callback = (BaseActivity)activity;
        TextView txt2=(TextView)view.findViewById(R.id.txt_count);
        txt2.setText(String.valueOf(count));
        Button btn=(Button)view.findViewById(R.id.btn_exit);
        countdown = count;
        btn.setOnClickListener(new ExitDialogClickListener());

        // The new dialog replaces the stored reference without dismissing any dialog shown
        // earlier.
        dialog= builder.show();
    }

    /**
     * Each subclass adds its own segment to pathWriter, with lengths scaled by scale times size.
     */
    public abstract void applyStep(PathWriter pathWriter, float scale, float size);

    // Rethrows checked exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception is thrown as is and never
        // wrapped.
        throw (T) thrown;
    }
}
