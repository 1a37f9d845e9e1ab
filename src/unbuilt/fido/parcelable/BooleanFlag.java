/*
 * Wraps a single boolean as a parcelable value object; equality and hash depend only on that
 * boolean, and writeToParcel emits it as field 1.
 */
package fido.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.a_2;

import creators.IndexedCreator;

import java.util.Arrays;

import safeparcel.ParcelableBase;

public final class BooleanFlag extends ParcelableBase {

  public static final Parcelable.Creator<BooleanFlag> CREATOR = new IndexedCreator(5);

  public final boolean value;

  public BooleanFlag(boolean value) {
    this.value = value;
  }

  @Override
  public final boolean equals(Object obj) {
    if (!(obj instanceof BooleanFlag)) {
      return false;
    }
    return value == ((BooleanFlag) obj).value;
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(new Object[] {Boolean.valueOf(value)});
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    // The start position returned by a_2.J is handed back to a_2.K once the field is written, so
    // these two calls must bracket the field writes.
    int start = a_2.J(20293, out);
    a_2.I(out, 1, 4);
    // The flag goes out as an int, with true as 1 and false as 0.
    out.writeInt(value ? 1 : 0);
    a_2.K(start, out);
  }
}
