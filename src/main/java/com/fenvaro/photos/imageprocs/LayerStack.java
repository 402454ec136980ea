/*
 * Keeps the ordered layers of a collage, places each new layer by its type, and tracks the active
 * layer plus lastIndex, the index last passed to updateLayers. addLayer puts a background at index
 * 0, the single regular foreground at 0 or 1 and anything else at the end. It then notifies
 * listeners and activates the new layer through updateLayers. updateLayers sets visibility around
 * the chosen index and reports the changed range; moveLayer and removeLayer edit the list and
 * notify listeners, with removeLayer keeping lastIndex aligned.
 */
package com.fenvaro.photos.imageprocs;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class LayerStack implements Iterable<Layer> {
    /**
     * Compared by identity: indexOf and removeLayer use ==, not equals.
     */
    private final List<Layer> layers = new ArrayList<>();
    /**
     * Called in registration order; a listener added twice is called twice.
     */
    private final List<LayerListener> listeners = new ArrayList<>();
    private Layer activeLayer;
    /**
     * Index last passed to updateLayers, starting at 0; refresh reapplies it and removeLayer
     * shifts it down when an earlier layer goes.
     */
    private int lastIndex;

    LayerStack() {

    }

    /**
     * Throws IllegalArgumentException rather than add a second background or regular foreground,
     * and otherwise returns true. With [background, special], a regular foreground finds layer 0
     * is a background and goes to index 1, giving [background, image, special]. A further special
     * layer is then appended at index 3.
     */
    public boolean addLayer(Layer newLayer) {

        int type = newLayer.getType();

        int index;
        if (type == 1) {
            index = 0;
            if (size() > 0) {
                // Only index 0 is checked, which holds while the list changes only through this
                // class, since backgrounds are inserted only there.
                if (getLayer(0).getType() == Layer.REGULAR_BACKGROUND) {
                    throw new IllegalArgumentException("Duplicate [Background]layers are not allowed.");
                }
            }
        } else if (type == Layer.REGULAR_FOREGROUND) {
            index = 0;
            if (size() > 0) {
                if (size() == 1) {
                    Layer layer1 = getLayer(0);
                    if (layer1.getType() == Layer.REGULAR_FOREGROUND) {
                        throw new IllegalArgumentException("Duplicate [Image]layers are not allowed.");
                    } else {
                        index = 0;
                        // The image goes before a lone special layer (index 0) and after a lone
                        // background or any other type (index 1).
                        if (layer1.getType() != Layer.SPECIAL_FOREGROUND) {

                            index = 1;
                        }
                    }
                } else {
                    Layer layer1 = getLayer(0);
                    Layer layer2 = getLayer(1);
                    // With two or more layers, only the first two are checked for an existing
                    // image.
                    if (layer1.getType() == Layer.REGULAR_FOREGROUND || layer2.getType() == Layer.REGULAR_FOREGROUND) {
                        throw new IllegalArgumentException("Duplicate [Image]layers are not allowed.");
                    } else {
                        index = 0;
                        if (layer1.getType() == Layer.REGULAR_BACKGROUND) {

                            index = 1;
                        }
                    }
                }
            }
        } else {
            // Special foregrounds and any other type are appended, so later ones follow earlier
            // ones.
            index = size();
        }
        layers.add(index, newLayer);
        for (LayerListener listener : listeners) {
            listener.onLayerAdded(index);
        }
        // Makes the new layer active: it becomes GONE, layers before it VISIBLE and layers after
        // it INVISIBLE.
        updateLayers(index);
        return true;
    }

    public void addListener(LayerListener listener) {
        listeners.add(listener);
    }

    public Layer getLayer(int index) {
        return layers.get(index);
    }

    public int indexOf(Layer layer) {
        // Scans the whole list and keeps overwriting, so the last identical match is returned, or
        // -1 when absent.
        int index = -1;
        if (layers != null) {
            for (int i = 0; i < layers.size(); i++) {
                if (layers.get(i) == layer) {
                    index = i;
                }
            }
        }

        return index;
    }

    public Layer getActiveLayer() {
        return activeLayer;
    }

    public List<Layer> getLayers() {
        // Returns the live list; edits made through it bypass listeners and lastIndex.
        return layers;
    }

    @Override
    public Iterator<Layer> iterator() {
        return layers.iterator();
    }

    public boolean hasBackground() {
        boolean flag = false;
        for (Layer layer : layers) {
            if (layer.getType() == Layer.REGULAR_BACKGROUND) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public void refresh() {
        // lastIndex already equals the argument, so this reapplies visibility without notifying
        // listeners.
        updateLayers(lastIndex);
    }

    public ListIterator<Layer> listIterator() {
        return layers.listIterator();
    }

    /**
     * 移动图层
     *
     * @param startPosition
     * @param endPosition
     * @return
     */
    public boolean moveLayer(int startPosition, int endPosition) {
        boolean flag;
        if (startPosition < 0 || endPosition < 0 || startPosition >= size() || endPosition >= size()) {
            throw new IllegalArgumentException("The parameter(from, to) is out of range.");
        }

        Layer start = getLayer(startPosition);
        Layer end = getLayer(endPosition);

        // Only layers that are neither backgrounds nor regular foregrounds may move, and only to
        // positions held by such layers. With [background, image, s1, s2], moving 2 to 3 succeeds,
        // while moving 1 to 3 returns false.
        if (start.getType() == Layer.REGULAR_BACKGROUND || start.getType() == Layer.REGULAR_FOREGROUND || end.getType() == Layer.REGULAR_BACKGROUND || end.getType() == Layer.REGULAR_FOREGROUND) {
            flag = false;
        } else {
            flag = true;
        }

        if (flag) {
            Layer layer = layers.remove(startPosition);
            // Remove then insert: moving 1 to 3 in [a, b, c, d] gives [a, c, d, b]. activeLayer
            // and lastIndex are left as they were.
            layers.add(endPosition, layer);
            for (LayerListener listener : listeners) {
                listener.onLayerMoved(startPosition, endPosition);
            }
        }
        return flag;
    }

    /**
     * 移除对应的图层
     *
     * @param layer
     * @return
     */
    public boolean removeLayer(Layer layer) {
        boolean flag;

        if (layer == null)
            return false;

        // Cleared first so the stack never reports a removed layer as active.
        if (activeLayer == layer)
            activeLayer = null;

        int index = 0;
        while (index < size()) {
            if (getLayer(index) == layer) {
                layers.remove(index);
                // Keeps lastIndex on the same layer: removing index 0 while lastIndex is 2 makes
                // it 1, while removing the layer at lastIndex leaves the number unchanged.
                if (index < lastIndex) {
                    lastIndex--;
                }
                for (LayerListener l : listeners) {
                    l.onLayerRemoved(index, 1);
                }

                flag = true;
            } else {
                ++index;
                continue;
            }

            // Returns after the first match, so only one occurrence is removed.
            return flag;
        }

        return false;
    }

    /**
     * 设置活动图层
     *
     * @param startIndex
     */
    public void setActiveLayer(int startIndex) {

        // Only selects the layer, with no visibility change or listener call; an out-of-range
        // index leaves the active layer unchanged.
        int size = layers.size();
        for (int i = 0; i < size; i++) {
            Layer layer = layers.get(i);
            if (i == startIndex) {
                activeLayer = layer;
            }
        }
    }

    /**
     * With four layers, lastIndex 3 and updateLayers(1), layer 0 becomes VISIBLE, layer 1 GONE and
     * active, and layers 2 and 3 INVISIBLE. Listeners then get onLayersUpdated(1, 3), and
     * lastIndex becomes 1. An index at or beyond size makes every layer VISIBLE and leaves
     * activeLayer unchanged.
     */
    public void updateLayers(int startIndex) {
        int size = layers.size();
        for (int i = 0; i < size; i++) {
            Layer layer = layers.get(i);
            if (i < startIndex) {
                layer.setVisibility(View.VISIBLE);
            } else if (i == startIndex) {
                layer.setVisibility(View.GONE);
                activeLayer = layer;
            } else if (i > startIndex) {
                layer.setVisibility(View.INVISIBLE);
            }
        }

        // Listeners hear only when the index changes; the range starts at the lower of the old and
        // new index and runs to the end of the list.
        if (lastIndex != startIndex) {
            int min = Math.min(lastIndex, startIndex);
            int count = size() - min;
            for (LayerListener l : listeners) {
                l.onLayersUpdated(min, count);
            }

            lastIndex = startIndex;
        }
    }

    public int size() {
        return layers.size();
    }

    public interface LayerListener {
        void onLayerMoved(int startIndex, int endIndex);

        /**
         * 通知图层移除消息
         *
         * @param index
         * @param count
         */
        void onLayerRemoved(int index, int count);

        void onLayersUpdated(int startIndex, int count);

        /**
         * {@link LayerStack#addLayer(Layer)}
         *
         * @param index
         */
        void onLayerAdded(int index);
    }
}
