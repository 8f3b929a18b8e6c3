package com.oplus.aipaint.base.repository.database;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/**
 * Declares no type converters. The returned list is empty and cannot be modified.
 */
public final class RequiredConvertersProviderImpl  implements PlaceholderDao{

    @NonNull
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
