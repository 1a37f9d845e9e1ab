/*
 * Describes one credential by type, key handle bytes and an optional transports list, for passing
 * through a Parcel. The constructor turns the type string into a CredentialType, equals treats
 * transports as an unordered collection, and writeToParcel emits fields 2 to 4 between the a_2.J
 * and a_2.K calls.
 */
package fido.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.a_2;

import com.google.android.gms.common.internal.t_2;
import com.google.android.gms.internal.fido.zzbc;
import com.google.android.gms.internal.fido.zzh;

import creators.IndexedCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import safeparcel.ParcelableBase;

public final class CredentialDescriptor extends ParcelableBase {

  public static final Parcelable.Creator<CredentialDescriptor> CREATOR;

  public final CredentialType type;
  public final byte[] keyHandle;
  public final ArrayList transports;

  static {
    zzbc.zzk(zzh.zza, zzh.zzb);
    CREATOR = new IndexedCreator(10);
  }

  public CredentialDescriptor(
      String type, byte[] keyHandle, ArrayList transports) {
    t_2.h(type);
    try {
      // An unsupported type string surfaces from fromString as UnsupportedCredentialTypeException
      // and is rethrown as IllegalArgumentException, so callers see one unchecked failure type.
      this.type = CredentialType.fromString(type);
      t_2.h(keyHandle);
      this.keyHandle = keyHandle;
      this.transports = transports;
    } catch (UnsupportedCredentialTypeException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public final boolean equals(Object obj) {
    if (!(obj instanceof CredentialDescriptor)) {
      return false;
    }
    CredentialDescriptor credentialDescriptor = (CredentialDescriptor) obj;
    if (!type.equals(credentialDescriptor.type)) {
      return false;
    }
    if (!Arrays.equals(keyHandle, credentialDescriptor.keyHandle)) {
      return false;
    }
    List list = transports;
    List list2 = credentialDescriptor.transports;
    // Transports match when both are null, or when both are non-null and each contains all of the
    // other's elements, so [a, b] equals [b, a, a]; a null list never equals a non-null one.
    if (list == null && list2 == null) {
      return true;
    }
    return (list == null || list2 == null || !list.containsAll(list2) || !list2.containsAll(list))
        ? false
        : true;
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(new Object[] {
            type, Integer.valueOf(Arrays.hashCode(keyHandle)), transports});
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    int start = a_2.J(20293, out);
    // The type is always written as "public-key"
    type.getClass();
    a_2.D(out, 2, "public-key", false);
    a_2.v(out, 3, keyHandle, false);
    a_2.H(out, 4, transports, false);
    a_2.K(start, out);
  }
}
