/*
 * Wraps a single string as a parcelable value, compared and hashed by that string and written as
 * field 2; its CREATOR is a SwitchCreator, unlike the other types here.
 */
package fido.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.a_2;

import com.google.android.gms.common.internal.t_2;

import java.util.Arrays;

import safeparcel.ParcelableBase;

public final class KeyHandle extends ParcelableBase {

  public static final Parcelable.Creator<KeyHandle> CREATOR = new SwitchCreator(10);

  public final String value;

  public KeyHandle(String value) {
    t_2.h(value);
    this.value = value;
  }

  @Override
  public final boolean equals(Object obj) {
    if (!(obj instanceof KeyHandle)) {
      return false;
    }
    // value.equals is called directly, so value must be non-null here.
    return value.equals(((KeyHandle) obj).value);
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(new Object[] {value});
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    int start = a_2.J(20293, out);
    a_2.D(out, 2, value, false);
    a_2.K(start, out);
  }
}
