package cn.quavitia.kxcamera.params;

import android.graphics.drawable.Drawable;

/**
 * One stop of a parameters slider: the value it sets, its icon and the text that names it.
 */
public class ParamItem<T> {
    private T value;
    private Drawable indicator;
    private String detail;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public Drawable getIndicator() {
        return indicator;
    }

    public void setIndicator(Drawable indicator) {
        this.indicator = indicator;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
