/*
 * Rebuilds a SignInConfiguration from a parcel by first reading a header that gives where its
 * fields end. It then walks tagged fields up to that position, keeping only the string in field 2
 * and the options in field 5.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

import safeparcel.ParcelReader;

public final class SignInConfigurationCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int endIdx = ParcelReader.readHeaderEnd(parcel);
        String result = null;
        GoogleSignInOptions options = null;

        // Fields may arrive in any order, and any that are absent leave their value null. Unknown
        // ids are skipped, so extra fields do not break reading.
        while (parcel.dataPosition() < endIdx) {
            int fieldIdx = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(fieldIdx)) {
                case 2:
                    result = ParcelReader.createString(parcel, fieldIdx);
                    break;
                case 5:
                    options = (GoogleSignInOptions) ParcelReader.createParcelable(parcel, fieldIdx, GoogleSignInOptions.CREATOR);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, fieldIdx);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, endIdx);
        return new SignInConfiguration(result, options);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        // Creates a typed array of the requested length for the Parcelable machinery.
        return new SignInConfiguration[i];
    }
}
