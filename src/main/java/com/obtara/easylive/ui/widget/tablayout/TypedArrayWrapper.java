/*
 * Wraps a TypedArray obtained from a Context so drawable attributes are loaded through
 * AppCompatResources, while text and resource ids are read directly from the array. Callers get an
 * instance from obtain(), read values, then must call recycle() to release the underlying
 * TypedArray.
 */
package com.obtara.easylive.ui.widget.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.RestrictTo;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TypedArrayWrapper {

    private final Context context;
    private final TypedArray typedArray;

    public static TypedArrayWrapper obtain(Context context, AttributeSet set, int[] attrs) {
        return new TypedArrayWrapper(context, context.obtainStyledAttributes(set, attrs));
    }

    private TypedArrayWrapper(Context context, TypedArray typedArray) {
        this.context = context;
        this.typedArray = typedArray;
    }

    public Drawable getDrawable(int index) {
        // A value that resolves to a resource id is inflated by AppCompatResources; a missing
        // attribute or an inline value whose id is 0 falls back to the TypedArray's own
        // getDrawable.
        if (typedArray.hasValue(index)) {
            int id = typedArray.getResourceId(index, 0);
            if (id != 0) {
                return AppCompatResources.getDrawable(context, id);
            }
        }
        return typedArray.getDrawable(index);
    }

    public CharSequence getText(int index) {
        return typedArray.getText(index);
    }

    public int getResourceId(int index, int defValue) {
        return typedArray.getResourceId(index, defValue);
    }

    public void recycle() {
        typedArray.recycle();
    }
}
