/*
 * Reacts only after each edit: afterTextChanged shows the clear button when there is text and
 * hides it when there is none; the other two callbacks do nothing.
 */
package com.mivaro.weather.function;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Shows the clear button of a SearchTextView only while it holds text.
 */
public class SearchTextWatcher implements TextWatcher {
    private final SearchTextView searchTextView;

    SearchTextWatcher(SearchTextView searchtextview) {
        searchTextView = searchtextview;
    }

    public void afterTextChanged(Editable editable) {
        // TextUtils.isEmpty treats null and length 0 alike.
        searchTextView.setClearVisible(!TextUtils.isEmpty(editable));
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
