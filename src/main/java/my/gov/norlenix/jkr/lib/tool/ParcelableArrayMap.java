// A menu entry: a view type plus its string values, parcelable so it can travel in a Bundle.
package my.gov.norlenix.jkr.lib.tool;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

/**
 * The type selects the row layout in the menu adapters; values holds entries such as id, title
 * and icon.
 */
public class ParcelableArrayMap implements Parcelable {

    public int type;
    public ArrayMap<String, String> values;

    public ParcelableArrayMap(int type, ArrayMap<String, String> values) {
        this.type = type;
        this.values = values;
    }

    private ParcelableArrayMap(Parcel in) {
        type = in.readInt();
        int size = in.readInt();
        if (size < 0) {
            return; // values was null when written
        }
        values = new ArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            values.put(key, in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        if (values == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(values.size());
        for (int i = 0; i < values.size(); i++) {
            dest.writeString(values.keyAt(i));
            dest.writeString(values.valueAt(i));
        }
    }

    public static final Parcelable.Creator<ParcelableArrayMap> CREATOR = new Parcelable.Creator<ParcelableArrayMap>() {
        @Override
        public ParcelableArrayMap createFromParcel(Parcel in) {
            return new ParcelableArrayMap(in);
        }

        @Override
        public ParcelableArrayMap[] newArray(int size) {
            return new ParcelableArrayMap[size];
        }
    };
}
