/*
 * Carries a search reply's rows; getRows gives a new empty list when the reply has none.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import java.util.ArrayList;
import java.util.List;

/** A search answer {"rows":[...]}. */
public class RowsResponse<T> {
    private List<T> rows;

    public List<T> getRows() {
        return rows != null ? rows : new ArrayList<>();
    }
}
