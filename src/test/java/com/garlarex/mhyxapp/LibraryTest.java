/*
 * Robolectric unit tests of library helpers: motion spec parsing, theme overlay wrapping, nested
 * offset measures, an arc path step, the offset behavior across layouts, window inset handling,
 * payload encryption, attaching suppressed exceptions, and a hex digest. Each test builds its
 * object directly with the application context and checks outputs or fields, so no activity or
 * server is involved.
 */
package com.garlarex.mhyxapp;

import static com.garlarex.mhyxapp.Support.app;
import static org.junit.Assert.*;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.WindowInsetsCompat;

import app.behavior.OffsetBehavior;
import app.core.AppUtils;
import app.core.ArcStep;
import app.core.ListenerHolder;
import app.core.Measure;
import app.core.OffsetDimension;
import app.core.PathWriter;
import app.motion.MotionInterpolators;
import app.motion.MotionSpec;
import app.motion.MotionTiming;
import app.ui.main.Md5Util;
import app.ui.theme.ThemeOverlayHelper;
import app.ui.view.StyledContext;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Test
    public void motionSpecReadsTimings() {
        MotionSpec spec = MotionSpec.fromResource(app(), android.R.animator.fade_in);
        // Timings are keyed by property name.
        MotionTiming timing = (MotionTiming) spec.timings.get("alpha");
        assertTrue(timing.duration > 0);
        // the platform's accelerate interpolator of fade_in is swapped for the shared instance
        assertSame(MotionInterpolators.accelerate, timing.interpolator);
        // Parsing the resource twice gives equal specs, which relies on MotionTiming equality and
        // the shared interpolator instance.
        assertEquals(spec, MotionSpec.fromResource(app(), android.R.animator.fade_in));
        ArrayList<Object> notObjectAnimators = new ArrayList<>();
        notObjectAnimators.add(ValueAnimator.ofFloat(0, 1));
        // Only ObjectAnimators are accepted; a ValueAnimator is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> MotionSpec.fromAnimators(notObjectAnimators));
    }

    @Test
    public void themeOverlayWrapsOnlyWithAnOverlay() {
        AttributeSet overlay = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@android:style/Theme.Black").build();
        // A materialThemeOverlay attribute makes wrap return a StyledContext carrying that theme.
        Context wrapped = ThemeOverlayHelper.wrap(app(), overlay, 0, 0);
        assertEquals(android.R.style.Theme_Black, ((StyledContext) wrapped).themeResId);
        // Wrapping an already wrapped context returns it unchanged, so overlays do not stack.
        assertSame(wrapped, ThemeOverlayHelper.wrap(wrapped, overlay, 0, 0));
        // Without the attribute the original context comes back.
        assertSame(app(), ThemeOverlayHelper.wrap(app(), Robolectric.buildAttributeSet().build(), 0, 0));
    }

    @Test
    public void offsetDimensionFlattensAndClamps() {
        Measure width = RectF::width;
        // Nested offsets flatten: -3 plus 2 gives -1 around the inner width measure.
        OffsetDimension nested = new OffsetDimension(-3, new OffsetDimension(2, width));
        assertSame(width, nested.wrapped);
        assertEquals(-1f, nested.offset, 0);
        // Width 10 minus 1 gives 9; width 0.5 minus 1 would be -0.5 and is clamped to 0.
        assertEquals(9f, nested.measure(new RectF(0, 0, 10, 10)), 0);
        assertEquals(0f, nested.measure(new RectF(0, 0, 0.5f, 10)), 0);
    }

    @Test
    public void arcStepWritesArcThenLine() {
        List<String> calls = new ArrayList<>();
        new ArcStep().applyStep(new PathWriter() {
            @Override
            public void arcTo(float radius, float startAngle, float sweepAngle) {
                calls.add("arc " + radius + " " + startAngle + " " + sweepAngle);
            }

            @Override
            public void lineTo(float x, float y) {
                calls.add("line " + x + " " + y);
            }
        }, 2f, 5f);
        // With inputs 2 and 5 the step writes exactly one arc and then one line, in that order.
        assertEquals(List.of("arc 10.0 180.0 90.0", "line 10.0 0.0"), calls);
    }

    @Test
    public void offsetBehaviorKeepsOffsetAcrossLayouts() {
        CoordinatorLayout parent = new CoordinatorLayout(app());
        // Top padding 10 sets the laid-out top, so an offset of 7 must put the child at 17.
        parent.setPadding(0, 10, 0, 0);
        View child = new View(app());
        parent.addView(child);
        parent.layout(0, 0, 100, 100);
        OffsetBehavior behavior = new OffsetBehavior() {
        };
        // The pending offset is consumed by the first layout and reset to 0.
        behavior.pendingOffset = 7;
        assertTrue(behavior.onLayoutChild(parent, child, 0));
        assertEquals(17, child.getTop());
        assertEquals(0, behavior.pendingOffset);
        // A second layout keeps top 17 because the behavior's helper holds the offset and
        // reapplies it.
        behavior.onLayoutChild(parent, child, 0);
        assertEquals(17, child.getTop());
        assertEquals(10, behavior.helper.layoutTop);
    }

    @Test
    public void insetsAreStoredOnTheLayout() {
        CoordinatorLayout layout = new CoordinatorLayout(app());
        ListenerHolder holder = new ListenerHolder(layout);
        // Insets with a 24-pixel top system window inset.
        WindowInsetsCompat top = WindowInsetsCompat.toWindowInsetsCompat(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build());
        assertSame(top, holder.onApplyWindowInsets(layout, top));
        assertSame(top, layout.n);
        assertTrue(layout.o);
        // With no insets the layout is set to skip drawing.
        WindowInsetsCompat none = WindowInsetsCompat.toWindowInsetsCompat(new WindowInsets.Builder().build());
        holder.onApplyWindowInsets(layout, none);
        assertFalse(layout.o);
        assertTrue(layout.willNotDraw());
    }

    @Test
    public void encryptAndHelpers() throws Exception {
        // encrypt returns JSON with the AES key in key and Base64 cipher text in txt; decrypting
        // with ECB and PKCS5 padding must recover the input.
        JSONObject encrypted = AppUtils.encrypt("{\"a\":1}");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encrypted.getString("key").getBytes("utf-8"), "AES"));
        assertEquals("{\"a\":1}", new String(cipher.doFinal(Base64.decode(encrypted.getString("txt"), 0)), "utf-8"));

        Throwable t = new Exception("t");
        Throwable e = new Exception("e");
        AppUtils.addSuppressedSafe(t, e);
        // Adding a throwable to itself is ignored, so only e ends up recorded; a null target
        // throws NullPointerException.
        AppUtils.addSuppressedSafe(t, t);
        assertArrayEquals(new Throwable[]{e}, t.getSuppressed());
        assertThrows(NullPointerException.class, () -> AppUtils.addSuppressedSafe(null, e));

        // The digest is expected as uppercase hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.md5Hex("abc"));
    }
}
