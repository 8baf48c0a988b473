// Stand-in for DataFixerUpper's DynamicOps: a data format codecs read and write, bridged to JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    JsonElement toJson(T value);

    T fromJson(JsonElement json);
}
