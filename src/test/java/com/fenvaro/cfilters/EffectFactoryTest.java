/*
 * Checks how EffectFactory turns lookup-table images from resources into effects.
 * createFromResources answers through a FrameListener, either with onFrame and an effect or with
 * onDone alone. create() turns that callback into a blocking call with a latch and returns the
 * effect, or null after onDone. A table resource is expected to give an effect of type 256, and a
 * placeholder image of another size to give null.
 */
package com.fenvaro.cfilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import filter.camera.snap.photo.video.panorama.R;

@RunWith(RobolectricTestRunner.class)
public class EffectFactoryTest {

    /** What the factory answered: the effect, or null after onDone. */
    private static FilterEffect create(int resId) throws InterruptedException {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        CountDownLatch answered = new CountDownLatch(1);
        // A one-slot array lets the anonymous listener hand back a value; the latch's countDown
        // and await order the write before the read on another thread.
        FilterEffect[] result = new FilterEffect[1];
        FrameListener listener = new FrameListener() {
            @Override
            public void onFrame(FilterEffect effect) {
                result[0] = effect;
                answered.countDown();
            }

            @Override
            public void onDone() {
                answered.countDown();
            }
        };
        EffectFactory.getInstance().createFromResources(resId, resources, listener);
        // Fails the test instead of hanging if neither callback arrives within ten seconds.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void aLookupTableOf256x16BecomesAnEffectAndAnyOtherSizeIsRefused() throws Exception {
        FilterEffect effect = create(R.drawable.lut_sepia);
        assertEquals(256, effect.getType());

        // onDone without onFrame leaves the slot at null, which is the refusal checked here.
        assertNull(create(R.mipmap.default_glide_placeholder));
    }
}
