/*
 * Robolectric tests of LayerStack: where each type of layer lands and which layer is active, the
 * visibility the others get, refusal of a second background or image, which layers may move,
 * removal, and the listener events those changes fire. layer() makes each Layer a dynamic proxy
 * that answers only getType, setVisibility, hashCode and equals. Every setVisibility call is
 * written into the visibility map, so the map holds the last value the stack gave each layer, and
 * tests read it after each change. Any other Layer method gets null from the proxy, which throws
 * for a primitive return type, so a stack calling such a method would make these tests fail.
 */
package com.fenvaro.photos.imageprocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LayerStackTest {
    /**
     * Keyed by the proxies themselves, whose identity-based hashCode and equals keep layers of the
     * same type apart.
     */
    private final Map<Layer, Integer> visibility = new HashMap<>();

    private Layer layer(final int type) {
        // One-element array so the handler, written before the proxy exists, can record visibility
        // against the finished proxy.
        final Layer[] self = new Layer[1];
        self[0] = (Layer) Proxy.newProxyInstance(Layer.class.getClassLoader(), new Class<?>[]{Layer.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getType":
                            return type;
                        case "setVisibility":
                            visibility.put(self[0], (Integer) args[0]);
                            return null;
                        case "hashCode":
                            // Identity hash and reference equality make each proxy a distinct map
                            // key; left to the default branch, hashCode would return null for an
                            // int and throw.
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            return null;
                    }
                });
        return self[0];
    }

    @Test
    public void backgroundGoesFirstImageNextAndOthersOnTopWithTheNewLayerActive() {
        LayerStack stack = new LayerStack();
        Layer sticker = layer(Layer.SPECIAL_FOREGROUND);
        Layer image = layer(Layer.REGULAR_FOREGROUND);
        Layer background = layer(Layer.REGULAR_BACKGROUND);
        Layer text = layer(Layer.SPECIAL_FOREGROUND);
        // Added out of order: sticker, image, background, then text.
        stack.addLayer(sticker);
        stack.addLayer(image);
        stack.addLayer(background);
        stack.addLayer(text);

        // The stack reorders them: background first, image next, then the two special layers in
        // the order they were added.
        assertEquals(4, stack.size());
        assertSame(background, stack.getLayer(0));
        assertSame(image, stack.getLayer(1));
        assertSame(sticker, stack.getLayer(2));
        assertSame(text, stack.getLayer(3));
        // The layer added last becomes active.
        assertSame(text, stack.getActiveLayer());
        assertTrue(stack.hasBackground());
        // The active layer is GONE (it is edited on its own), those below show, those above hide.
        assertEquals(View.VISIBLE, (int) visibility.get(background));
        assertEquals(View.VISIBLE, (int) visibility.get(sticker));
        assertEquals(View.GONE, (int) visibility.get(text));

        // With index 1 active, the background below still shows, the image itself goes GONE, and
        // both layers above become INVISIBLE rather than GONE.
        stack.updateLayers(1);
        assertSame(image, stack.getActiveLayer());
        assertEquals(View.VISIBLE, (int) visibility.get(background));
        assertEquals(View.GONE, (int) visibility.get(image));
        assertEquals(View.INVISIBLE, (int) visibility.get(sticker));
        assertEquals(View.INVISIBLE, (int) visibility.get(text));
    }

    @Test
    public void aSecondBackgroundOrImageIsRefused() {
        LayerStack stack = new LayerStack();
        stack.addLayer(layer(Layer.REGULAR_BACKGROUND));
        stack.addLayer(layer(Layer.REGULAR_FOREGROUND));
        try {
            // A duplicate is refused with IllegalArgumentException, and the size of 2 below shows
            // neither refused layer was added.
            stack.addLayer(layer(Layer.REGULAR_BACKGROUND));
            fail("second background");
        } catch (IllegalArgumentException expected) {
        }
        try {
            stack.addLayer(layer(Layer.REGULAR_FOREGROUND));
            fail("second image");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(2, stack.size());
    }

    @Test
    public void onlyFreeLayersMoveAndListenersHearEachChange() {
        LayerStack stack = new LayerStack();
        final List<String> events = new ArrayList<>();
        stack.addListener(new LayerStack.LayerListener() {
            @Override
            public void onLayerMoved(int startIndex, int endIndex) {
                events.add("moved " + startIndex + ">" + endIndex);
            }

            @Override
            public void onLayerRemoved(int index, int count) {
                events.add("removed " + index);
            }

            @Override
            public void onLayersUpdated(int startIndex, int count) {
                events.add("updated " + startIndex + "+" + count);
            }

            @Override
            public void onLayerAdded(int index) {
                events.add("added " + index);
            }
        });
        Layer image = layer(Layer.REGULAR_FOREGROUND);
        Layer a = layer(Layer.SPECIAL_FOREGROUND);
        Layer b = layer(Layer.SPECIAL_FOREGROUND);
        stack.addLayer(image);
        stack.addLayer(a);
        stack.addLayer(b);

        // The image at index 0 may not move, so the call returns false and changes nothing.
        assertFalse(stack.moveLayer(0, 2));
        // Two special layers can trade places: b moves down to 1, pushing a up to 2.
        assertTrue(stack.moveLayer(2, 1));
        assertSame(b, stack.getLayer(1));
        assertSame(a, stack.getLayer(2));
        assertTrue(stack.removeLayer(a));
        // A second removal of the same layer returns false, and indexOf gives -1 for a layer no
        // longer in the stack.
        assertFalse(stack.removeLayer(a));
        assertEquals(-1, stack.indexOf(a));
        try {
            // A target past the end throws instead of returning false.
            stack.moveLayer(0, 5);
            fail("out of range");
        } catch (IllegalArgumentException expected) {
        }
        // The first add fires only added; each later add also fires updated over the previous top
        // index and the new one (0+2, then 1+2). The refused move, the second removal and the
        // out-of-range move fire nothing.
        assertEquals(List.of("added 0", "added 1", "updated 0+2", "added 2", "updated 1+2",
                "moved 2>1", "removed 2"), events);
    }

    @Test
    public void refreshAfterRemovingALayerBelowTheActiveOneKeepsItActive() {
        Layer image = layer(Layer.REGULAR_FOREGROUND);
        Layer sticker = layer(Layer.SPECIAL_FOREGROUND);
        Layer text = layer(Layer.SPECIAL_FOREGROUND);
        LayerStack stack = new LayerStack();
        stack.addLayer(image);
        stack.addLayer(sticker);
        stack.addLayer(text);
        // The text, added last, is active; the sticker below it goes.
        assertTrue(stack.removeLayer(sticker));
        // Removing the sticker shifts text from index 2 to 1; refresh must keep text active and
        // reapply visibility to the image below it.
        stack.refresh();
        assertSame(text, stack.getActiveLayer());
        assertEquals(View.VISIBLE, (int) visibility.get(image));
        assertEquals(View.GONE, (int) visibility.get(text));
    }
}
