/*
 * Bundles an identifier, a type, data bytes, one response object and optional client fields for
 * transfer through a Parcel. The constructor checks which response objects are set, equals and
 * hashCode cover all eight fields with data compared by content, and writeToParcel emits them as
 * fields 1 to 8.
 */
package fido.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.a_2;

import com.google.android.gms.common.internal.t_2;

import creators.IndexedCreator;

import java.util.Arrays;

import safeparcel.ParcelableBase;

/** 身份验证器响应，包括注册响应、签名响应和错误响应。其中只有一个字段为非空值。其他字段可以始终存在。 */
public final class CredentialResponse extends ParcelableBase {

  public static final Parcelable.Creator<CredentialResponse> CREATOR = new IndexedCreator(9);

  public final String rawId;
  public final String type;
  public final byte[] data;
  public final RegisterResponse registerResponse;
  public final SignResponse signResponse;
  public final ErrorResponse errorResponse;
  public final ClientExtensions clientExtensions;
  public final String clientData;

  public CredentialResponse(
      String rawId,
      String type,
      byte[] data,
      RegisterResponse registerResponse,
      SignResponse signResponse,
      ErrorResponse errorResponse,
      ClientExtensions clientExtensions,
      String clientData) {
    // The argument to t_2.a is true for exactly one non-null response; for example, a register and
    // a sign response together, or all three null, make it false.
    t_2.a(
        (registerResponse != null && signResponse == null && errorResponse == null)
            || (registerResponse == null && signResponse != null && errorResponse == null)
            || (registerResponse == null && signResponse == null && errorResponse != null));
    this.rawId = rawId;
    this.type = type;
    // data is stored without a copy, and equals and hashCode read its contents.
    this.data = data;
    this.registerResponse = registerResponse;
    this.signResponse = signResponse;
    this.errorResponse = errorResponse;
    this.clientExtensions = clientExtensions;
    this.clientData = clientData;
  }

  @Override
  public final boolean equals(Object obj) {
    if (!(obj instanceof CredentialResponse)) {
      return false;
    }
    CredentialResponse credentialResponse = (CredentialResponse) obj;
    return t_2.l(rawId, credentialResponse.rawId)
        && t_2.l(type, credentialResponse.type)
        && Arrays.equals(data, credentialResponse.data)
        && t_2.l(registerResponse, credentialResponse.registerResponse)
        && t_2.l(signResponse, credentialResponse.signResponse)
        && t_2.l(errorResponse, credentialResponse.errorResponse)
        && t_2.l(clientExtensions, credentialResponse.clientExtensions)
        && t_2.l(clientData, credentialResponse.clientData);
  }

  @Override
  public final int hashCode() {
    // The order here differs from equals, with sign before register, which is harmless because
    // equal objects still hash the same values in the same order.
    Object[] objArr = {
      rawId,
      type,
      Arrays.hashCode(data),
      signResponse,
      registerResponse,
      errorResponse,
      clientExtensions,
      clientData
    };
    return Arrays.hashCode(objArr);
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    int start = a_2.J(20293, out);
    a_2.D(out, 1, rawId, false);
    a_2.D(out, 2, type, false);
    a_2.v(out, 3, data, false);
    a_2.C(out, 4, registerResponse, flags, false);
    a_2.C(out, 5, signResponse, flags, false);
    a_2.C(out, 6, errorResponse, flags, false);
    a_2.C(out, 7, clientExtensions, flags, false);
    // clientData is field 8, the last one written before a_2.K receives the start position from
    // a_2.J.
    a_2.D(out, 8, clientData, false);
    a_2.K(start, out);
  }
}
