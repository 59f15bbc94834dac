package com.talrabex.android.input.simeji.theme.common.data.observer;

/**
 * Told of each new piece of data a provider delivers.
 */
public interface DataObserver<T> {
    /**
     * data is null when the load failed.
     */
    void onDataChanged(T data);
}
