/*
 * Holds the parameters of a credential request: relying party, user, challenge bytes and parameter
 * list are passed to t_2.h before being stored, while the remaining fields are stored as given and
 * may be null. The attestation type arrives as a string and is kept as an AttestationType. Equals
 * compares the list fields by mutual containment rather than by order. writeToParcel emits fields
 * 2 through 12 in declaration order between a_2.J and a_2.K.
 */
package fido.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.a_2;

import com.google.android.gms.common.internal.t_2;

import creators.IndexedCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CredentialOptions extends RequestOptions {

  public static final Parcelable.Creator<CredentialOptions> CREATOR = new IndexedCreator(8);

  public final RelyingParty rp;
  public final User user;
  public final byte[] challenge;
  public final ArrayList pubKeyCredParams;
  public final Double timeoutSeconds;
  public final ArrayList excludeCredentials;
  public final AuthenticatorSelection authenticatorSelection;
  public final Integer attestationFormat;
  public final Extensions extensions;
  public final AttestationType attestationType;
  public final AuthenticatorExtensions authenticatorExtensions;

  public CredentialOptions(
      RelyingParty rp,
      User user,
      byte[] challenge,
      ArrayList pubKeyCredParams,
      Double timeoutSeconds,
      ArrayList excludeCredentials,
      AuthenticatorSelection authenticatorSelection,
      Integer loggingAttestationFormatDebugging,
      Extensions extensions,
      String attestationType,
      AuthenticatorExtensions authenticatorExtensions) {
    t_2.h(rp);
    this.rp = rp;
    t_2.h(user);
    this.user = user;
    // challenge is kept by reference, and equals and hashCode read its contents, so changing the
    // caller's array afterwards changes both results.
    t_2.h(challenge);
    this.challenge = challenge;
    t_2.h(pubKeyCredParams);
    this.pubKeyCredParams = pubKeyCredParams;
    this.timeoutSeconds = timeoutSeconds;
    this.excludeCredentials = excludeCredentials;
    this.authenticatorSelection = authenticatorSelection;
    // The constructor parameter named loggingAttestationFormatDebugging is the value stored as
    // attestationFormat and written as field 9.
    this.attestationFormat = loggingAttestationFormatDebugging;
    this.extensions = extensions;
    // A null attestation type stays null; any other string must parse, and an
    // UnsupportedAttestationTypeException becomes an IllegalArgumentException, so construction
    // fails rather than storing an unknown type.
    if (attestationType != null) {
      try {
        this.attestationType = AttestationType.fromString(attestationType);
      } catch (UnsupportedAttestationTypeException e) {
        throw new IllegalArgumentException(e);
      }
    } else {
      this.attestationType = null;
    }
    this.authenticatorExtensions = authenticatorExtensions;
  }

  @Override
  public final boolean equals(Object obj) {
    if (!(obj instanceof CredentialOptions)) {
      return false;
    }
    CredentialOptions options = (CredentialOptions) obj;
    // Accepted parameters compare as collections: each list must contain every element of the
    // other, so order and repeated entries do not affect equality.
    if (t_2.l(rp, options.rp)
        && t_2.l(user, options.user)
        && Arrays.equals(challenge, options.challenge)
        && t_2.l(timeoutSeconds, options.timeoutSeconds)
        && pubKeyCredParams.containsAll(options.pubKeyCredParams)
        && options.pubKeyCredParams.containsAll(pubKeyCredParams)) {
      List excluded = excludeCredentials;
      List otherExcluded = options.excludeCredentials;
      // Both lists absent, or both present with the same elements
      return ((excluded == null && otherExcluded == null)
              || (excluded != null
                  && otherExcluded != null
                  && excluded.containsAll(otherExcluded)
                  && otherExcluded.containsAll(excluded)))
          && t_2.l(authenticatorSelection, options.authenticatorSelection)
          && t_2.l(attestationFormat, options.attestationFormat)
          && t_2.l(extensions, options.extensions)
          && t_2.l(attestationType, options.attestationType)
          && t_2.l(authenticatorExtensions, options.authenticatorExtensions);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    Object[] objArr = {
      rp,
      user,
      Integer.valueOf(Arrays.hashCode(challenge)),
      pubKeyCredParams,
      timeoutSeconds,
      excludeCredentials,
      authenticatorSelection,
      attestationFormat,
      extensions,
      attestationType,
      authenticatorExtensions
    };
    return Arrays.hashCode(objArr);
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    int start = a_2.J(20293, out);
    a_2.C(out, 2, rp, flags, false);
    a_2.C(out, 3, user, flags, false);
    a_2.v(out, 4, challenge, false);
    a_2.H(out, 5, pubKeyCredParams, false);
    a_2.w(out, 6, timeoutSeconds);
    a_2.H(out, 7, excludeCredentials, false);
    a_2.C(out, 8, authenticatorSelection, flags, false);
    a_2.A(out, 9, attestationFormat);
    a_2.C(out, 10, extensions, flags, false);
    AttestationType type = attestationType;
    // The attestation type is written as its value string, and an absent type is passed as null.
    a_2.D(out, 11, type == null ? null : type.value, false);
    a_2.C(out, 12, authenticatorExtensions, flags, false);
    a_2.K(start, out);
  }
}
