/*
 * Converts between a Bundle and a DataItem whose bytes are a serialized DataBundle, mapping each
 * Bundle value to a typed Field and moving Asset values into the item's asset map. toDataItem
 * walks the Bundle through toFields and toValue, which recurse into nested Bundles and Bundle
 * lists and number the assets in the order they are met. fromDataItem parses the bytes, and
 * toBundle rebuilds the Bundle, looking each asset up by its number. Name and tags are copied both
 * ways, so the wrapper never shares a DataItem with its caller.
 */
package com.google.android.clockwork.data;

import android.os.Bundle;

import com.google.android.clockwork.client.proto.DataBundle;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A {@link DataItem} whose bytes hold a Bundle, stored as a {@link DataBundle}. Each Asset in the
 * Bundle, nested ones too, becomes an asset of the data item named by its index.
 */
public class BundleDataItem {
    // Field.type is the number of the Value field that holds the entry.
    private static final int TYPE_BYTES = 1;
    private static final int TYPE_STRING = 2;
    private static final int TYPE_DOUBLE = 3;
    private static final int TYPE_FLOAT = 4;
    private static final int TYPE_LONG = 5;
    private static final int TYPE_INT = 6;
    private static final int TYPE_BYTE = 7;
    private static final int TYPE_BOOLEAN = 8;
    private static final int TYPE_BUNDLE = 9;
    private static final int TYPE_BUNDLE_LIST = 10;
    private static final int TYPE_STRING_ARRAY = 11;
    private static final int TYPE_LONG_ARRAY = 12;
    /**
     * These numbers are written into every stored Field and matched again by toBundle, so writer
     * and reader must agree on every value.
     */
    private static final int TYPE_ASSET = 13;

    /**
     * Only its name and tags are used; data and assets are rebuilt on each toDataItem.
     */
    private final DataItem mDataItem;
    private final Bundle mData;

    private BundleDataItem(DataItem dataItem, Bundle data) {
        mDataItem = dataItem;
        mData = data;
    }

    public static BundleDataItem createWithName(String name) {
        return new BundleDataItem(DataItem.createWithName(name), new Bundle());
    }

    /**
     * Only the name and tags are copied, and assets are read from dataItem into the Bundle, so the
     * given item is left as it is. The assets live in the Bundle rather than in the copy's map,
     * and toDataItem numbers them again. Null or empty bytes give an empty Bundle; bytes that are
     * not a DataBundle give IllegalArgumentException.
     */
    public static BundleDataItem fromDataItem(DataItem dataItem) {
        DataItem copy = DataItem.createWithName(dataItem.getName());
        for (String tag : dataItem.getTags()) {
            copy.addTag(tag);
        }
        Bundle data = new Bundle();
        byte[] bytes = dataItem.getData();
        if (bytes != null && bytes.length > 0) {
            try {
                toBundle(DataBundle.parseFrom(bytes).field, dataItem.getAssets(), data);
            } catch (InvalidProtocolBufferNanoException e) {
                throw new IllegalArgumentException("Data item " + dataItem.getName()
                        + " does not hold a DataBundle", e);
            }
        }
        return new BundleDataItem(copy, data);
    }

    public String getName() {
        return mDataItem.getName();
    }

    /** The live Bundle: changes to it are stored by the next {@link #toDataItem()}. */
    public Bundle getData() {
        return mData;
    }

    public BundleDataItem addTag(String tag) {
        mDataItem.addTag(tag);
        return this;
    }

    public DataItem toDataItem() {
        // A new item on each call starts with an empty asset map, so numbering starts at 0 and
        // numbers from an earlier call do not carry over.
        DataItem dataItem = DataItem.createWithName(mDataItem.getName());
        for (String tag : mDataItem.getTags()) {
            dataItem.addTag(tag);
        }
        DataBundle dataBundle = new DataBundle();
        dataBundle.field = toFields(mData, dataItem);
        dataItem.setData(MessageNano.toByteArray(dataBundle));
        return dataItem;
    }

    private static DataBundle.Field[] toFields(Bundle bundle, DataItem dataItem) {
        List<DataBundle.Field> fields = new ArrayList<>();
        // The keySet iteration order decides which number each asset gets, but the number is
        // stored in its Field, so reading back does not depend on that order.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Null values are dropped, so a key that was put as null is gone after a round trip.
            if (value == null) {
                continue;
            }
            DataBundle.Field field = new DataBundle.Field();
            field.name = key;
            field.value = toValue(value, dataItem);
            field.type = typeOf(value);
            fields.add(field);
        }
        return fields.toArray(new DataBundle.Field[fields.size()]);
    }

    /**
     * The order of the checks decides the type: any CharSequence is stored as TYPE_STRING through
     * toString, and any List is taken as a list of Bundles. Any other value, such as an int array,
     * throws IllegalArgumentException and fails the whole toDataItem.
     */
    private static int typeOf(Object value) {
        if (value instanceof byte[]) return TYPE_BYTES;
        if (value instanceof CharSequence) return TYPE_STRING;
        if (value instanceof Double) return TYPE_DOUBLE;
        if (value instanceof Float) return TYPE_FLOAT;
        if (value instanceof Long) return TYPE_LONG;
        if (value instanceof Integer) return TYPE_INT;
        if (value instanceof Byte) return TYPE_BYTE;
        if (value instanceof Boolean) return TYPE_BOOLEAN;
        if (value instanceof Bundle) return TYPE_BUNDLE;
        if (value instanceof List) return TYPE_BUNDLE_LIST;
        if (value instanceof String[]) return TYPE_STRING_ARRAY;
        if (value instanceof long[]) return TYPE_LONG_ARRAY;
        if (value instanceof Asset) return TYPE_ASSET;
        throw new IllegalArgumentException("Unsupported data item value: " + value.getClass());
    }

    private static DataBundle.Field.Value toValue(Object value, DataItem dataItem) {
        DataBundle.Field.Value v = new DataBundle.Field.Value();
        switch (typeOf(value)) {
            case TYPE_BYTES: v.valueByteArray = (byte[]) value; break;
            case TYPE_STRING: v.valueString = value.toString(); break;
            case TYPE_DOUBLE: v.valueDouble = (Double) value; break;
            case TYPE_FLOAT: v.valueFloat = (Float) value; break;
            case TYPE_LONG: v.valueLong = (Long) value; break;
            case TYPE_INT: v.valueInt = (Integer) value; break;
            case TYPE_BYTE: v.valueByte = (Byte) value; break;
            case TYPE_BOOLEAN: v.valueBoolean = (Boolean) value; break;
            // Nested Bundles recurse with the same dataItem, so assets deep inside share one
            // numbering with top-level ones.
            case TYPE_BUNDLE: v.valueDataBundle = toFields((Bundle) value, dataItem); break;
            case TYPE_BUNDLE_LIST: {
                List<?> list = (List<?>) value;
                v.valueDataBundleArrayList = new DataBundle.Field.Value[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    v.valueDataBundleArrayList[i] = new DataBundle.Field.Value();
                    // Each list element must be a Bundle; any other element throws
                    // ClassCastException.
                    v.valueDataBundleArrayList[i].valueDataBundle =
                            toFields((Bundle) list.get(i), dataItem);
                }
                break;
            }
            case TYPE_STRING_ARRAY: v.valueStringArray = (String[]) value; break;
            case TYPE_LONG_ARRAY: v.valueLongArray = (long[]) value; break;
            case TYPE_ASSET: {
                // The next number is the current asset count: with assets "0" and "1" already put,
                // this one becomes asset "2" and the field stores 2.
                int index = dataItem.getAssets().size();
                dataItem.putAsset(Integer.toString(index), (Asset) value);
                v.valueAssetIndex = index;
                break;
            }
        }
        return v;
    }

    private static void toBundle(DataBundle.Field[] fields, Map<String, Asset> assets,
            Bundle bundle) {
        for (DataBundle.Field field : fields) {
            // A field with no value is read as an empty Value, so it gets whatever default an
            // empty Value holds for its type.
            DataBundle.Field.Value v = field.value != null ? field.value
                    : new DataBundle.Field.Value();
            String key = field.name;
            // An unknown type number matches no case, so that field is skipped instead of failing
            // the read.
            switch (field.type) {
                case TYPE_BYTES: bundle.putByteArray(key, v.valueByteArray); break;
                case TYPE_STRING: bundle.putString(key, v.valueString); break;
                case TYPE_DOUBLE: bundle.putDouble(key, v.valueDouble); break;
                case TYPE_FLOAT: bundle.putFloat(key, v.valueFloat); break;
                case TYPE_LONG: bundle.putLong(key, v.valueLong); break;
                case TYPE_INT: bundle.putInt(key, v.valueInt); break;
                // The cast keeps only the low 8 bits of valueByte.
                case TYPE_BYTE: bundle.putByte(key, (byte) v.valueByte); break;
                case TYPE_BOOLEAN: bundle.putBoolean(key, v.valueBoolean); break;
                case TYPE_BUNDLE: {
                    Bundle inner = new Bundle();
                    toBundle(v.valueDataBundle, assets, inner);
                    bundle.putBundle(key, inner);
                    break;
                }
                case TYPE_BUNDLE_LIST: {
                    ArrayList<Bundle> list = new ArrayList<>();
                    for (DataBundle.Field.Value element : v.valueDataBundleArrayList) {
                        Bundle inner = new Bundle();
                        toBundle(element.valueDataBundle, assets, inner);
                        list.add(inner);
                    }
                    // The list comes back as an ArrayList of Bundles, which typeOf again sees as a
                    // List on the next write.
                    bundle.putParcelableArrayList(key, list);
                    break;
                }
                case TYPE_STRING_ARRAY: bundle.putStringArray(key, v.valueStringArray); break;
                case TYPE_LONG_ARRAY: bundle.putLongArray(key, v.valueLongArray); break;
                case TYPE_ASSET:
                    // Asset names are decimal numbers, so Long.toString finds the entry that
                    // toValue put with Integer.toString; if there is no such entry, null is
                    // stored.
                    bundle.putParcelable(key, assets.get(Long.toString(v.valueAssetIndex)));
                    break;
            }
        }
    }
}
