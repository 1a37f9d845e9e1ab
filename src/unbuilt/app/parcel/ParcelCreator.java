/*
 * Reads about thirty record types out of a Parcel and writes two of them back, with one creator
 * class whose integer index picks the type. createFromParcel branches on that index. All branches
 * except 4, 5 and 6 read a tagged block. Each such branch loops over field headers up to an end
 * position, keeps the last value seen for each listed id, passes any other id to
 * ParcelReader.skipField, calls ParcelReader.finishRead, and then builds the record from the
 * collected values. Branches 4, 5 and 6 read plain values in a fixed order with no tags. newArray
 * maps the same index to an array element type, and the two static writers emit the tagged layouts
 * that branches 11 and 16 read.
 */
package app.parcel;

import app.background.ExtendedFlags;
import app.background.IntArrayFlags;
import app.background.IntBoolPair;

import records.BundleEvent;
import records.BundleHolder;
import records.BundleWrapper;
import records.CompoundRecord;
import records.ConfigRecord;
import records.Envelope;
import records.ItemListHolder;
import records.ListHolder;
import records.PointRecord;
import records.StampedValue;
import records.TimedValue;

import content.EmptyRecordA;
import content.EmptyRecordB;
import content.TextRecord;
import content.TitleRecord;

import binding.BinderPair;
import binding.BoolHolder;

import entries.BoundEntry;
import entries.IntentEntry;
import entries.ListEntry;
import entries.ServiceEntry;

import strings.StringHolder;
import strings.StringPair;

import reader.ParcelReader;

import holders.ObjectHolder;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One instance serves one record type for its whole life, because type is final and is set only in
 * the constructor. createFromParcel and newArray switch on the same index, so the arrays this
 * creator allocates match the objects it builds.
 */
public final class ParcelCreator implements Parcelable.Creator {
    // Selects which parcelable class this creator reads and allocates.
    public final int type;

    /**
     * No range check is made. Any value outside 0 to 28, negatives included, falls to the default
     * branch in both createFromParcel and newArray and yields StringPair objects.
     */
    public ParcelCreator(int i) {
        this.type = i;
    }

    /**
     * Emits an Envelope with field ids 2 to 5. Branch 11 of createFromParcel reads those same ids:
     * a string at 2, a nested value at 3 that it decodes with BundleWrapper.CREATOR, a string at 4
     * and a long at 5. The flags argument is passed on only to the nested write at id 3.
     */
    public static void writeEnvelope(Envelope envelope, Parcel parcel, int flags) {
        String category = envelope.category;
        // The int returned here is held until the last line and passed to K, so every field write
        // in this method falls between those two calls. The constant passed here is the same one
        // writeRecord uses.
        int blockStart = android.support.v4.media.a_2.J(20293, parcel);
        android.support.v4.media.a_2.D(parcel, 2, category, false);
        android.support.v4.media.a_2.C(parcel, 3, envelope.bundle, flags, false);
        android.support.v4.media.a_2.D(parcel, 4, envelope.source, false);
        // The last argument, 8, equals the byte width of the long that Parcel.writeLong puts out
        // on the next line, so nothing may be written between these two calls.
        android.support.v4.media.a_2.I(parcel, 5, 8);
        parcel.writeLong(envelope.timestamp);
        // Closes with the value saved at the start. Adding a field means placing its write before
        // this line.
        android.support.v4.media.a_2.K(blockStart, parcel);
    }

    /**
     * Emits a PointRecord with field ids 1, 2, 3, 4, 6, 7 and 8. Branch 16 of createFromParcel
     * reads those ids as an int, a string, a long, a nullable long, a string, a string and a
     * double, and passes them to the PointRecord constructor in id order.
     */
    public static void writeRecord(PointRecord value, Parcel parcel) {
        int code = value.code;
        int blockStart = android.support.v4.media.a_2.J(20293, parcel);
        // The 4 here matches the byte width of the int from writeInt below, just as the 8 before
        // writeLong matches a long's width.
        android.support.v4.media.a_2.I(parcel, 1, 4);
        parcel.writeInt(code);
        android.support.v4.media.a_2.D(parcel, 2, value.name, false);
        android.support.v4.media.a_2.I(parcel, 3, 8);
        parcel.writeLong(value.timestamp);
        // longValue and doubleValue go through B and w rather than raw Parcel writes. On the
        // reading side, ids 4 and 8 are handled by the nullable long reader and readDoubleField.
        android.support.v4.media.a_2.B(parcel, 4, value.longValue);
        android.support.v4.media.a_2.D(parcel, 6, value.text, false);
        android.support.v4.media.a_2.D(parcel, 7, value.source, false);
        android.support.v4.media.a_2.w(parcel, 8, value.doubleValue);
        android.support.v4.media.a_2.K(blockStart, parcel);
    }

    /**
     * The tagged branches share one pattern. readHeader gives the position where the block ends,
     * and the loop takes one header int per field until dataPosition reaches that position. The
     * loop relies on each field reader leaving dataPosition after that field's data, because the
     * next readInt is taken as the following header. Variables keep their initial value when their
     * id never appears, so the initializers above each loop are the defaults the built object
     * receives.
     */
    @Override
    public final Object createFromParcel(Parcel in) {
        // Only branch 2 assigns or reads str, and it resets str to null before its loop.
        String str = null;
        // Indices 0 to 28 each select one record class. newArray repeats the same mapping, so a
        // new index has to be added in both switches.
        switch (this.type) {
            case 0: {
                // The result is an absolute end position, not a remaining-byte count, because the
                // loop compares it directly with in.dataPosition().
                int size = ParcelReader.readHeader(in);
                int i = 0;
                int a = 0;
                int b = 0;
                int c = 0;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    // The cast to char keeps only the low 16 bits, and those alone pick the case.
                    // A header whose low 16 bits are 3 lands in case 3 whatever its upper bits
                    // hold. The full int, not the cast value, is what goes to the field readers.
                    switch ((char) fieldHeader) {
                        case 1:
                            a = ParcelReader.readIntField(fieldHeader, in); break;
                        case 2:
                            b = ParcelReader.readIntField(fieldHeader, in); break;
                        case 3:
                            c = ParcelReader.readIntField(fieldHeader, in); break;
                        case 4:
                            i = ParcelReader.readIntField(fieldHeader, in); break;
                        default:
                            // Any id without a case, such as 0 or 5 and up in this branch, goes to
                            // skipField so the loop can move on to the next header instead of
                            // reading field data as a header.
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                // finishRead gets the same end position that bounded the loop.
                ParcelReader.finishRead(size, in);
                // Constructor arguments follow ascending field id, so ids 1, 2, 3 and 4 become a,
                // b, c and i. A missing id leaves 0.
                return new QuadValue(a, b, c, i);
            }
            case 1: {
                int size = ParcelReader.readHeader(in);
                int a = 0;
                int b = 0;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            a = ParcelReader.readIntField(fieldHeader, in); break;
                        case 2:
                            b = ParcelReader.readIntField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                // Ids 1 and 2 become the two ints in that order, and either one stays 0 if absent.
                return new PairValue(a, b);
            }
            case 2: {
                int size = ParcelReader.readHeader(in);
                ArrayList aList = null;
                ArrayList bList = null;
                String a = null;
                str = null;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            // The list at id 1 builds its elements with PairValue.CREATOR, and the
                            // list at id 3 uses the g_2 creator passed below. An absent list stays
                            // null rather than empty.
                            aList = ParcelReader.readTypedListField(in, fieldHeader, PairValue.CREATOR); break;
                        case 2:
                            a = ParcelReader.readStringField(fieldHeader, in); break;
                        case 3:
                            bList = ParcelReader.readTypedListField(in, fieldHeader,
                                    com.google.android.gms.common.internal.g_2.CREATOR); break;
                        case 4:
                            str = ParcelReader.readStringField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                // Arguments follow id order 1, 2, 3, 4: the first list, the first string, the
                // second list and str.
                return new ListPairValue(aList, a, bList, str);
            }
            case 3: {
                int size = ParcelReader.readHeader(in);
                // These initializers differ from zero. An empty block therefore yields
                // HymnInteractionListener(true, 50, 0.0F, Long.MAX_VALUE, Integer.MAX_VALUE), and
                // each missing id from 1 to 5 keeps its own default.
                long b = 50;
                float f = 0.0F;
                long c = Long.MAX_VALUE;
                int i = Integer.MAX_VALUE;
                boolean a = true;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            a = ParcelReader.readBooleanField(fieldHeader, in); break;
                        case 2:
                            b = ParcelReader.readLongField(fieldHeader, in); break;
                        case 3:
                            f = ParcelReader.readFloatField(fieldHeader, in); break;
                        case 4:
                            c = ParcelReader.readLongField(fieldHeader, in); break;
                        case 5:
                            i = ParcelReader.readIntField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                return new HymnInteractionListener(a, b, f, c, i);
            }
            case 4: {
                // No header or end position is read here. Three ints are taken in a fixed order,
                // so the writer must put out exactly these values in this order, and any extra
                // data stays in the parcel for whatever reads next.
                IntBoolPair object = new IntBoolPair();
                object.first = in.readInt();
                object.second = in.readInt();
                // Only the value 1 gives true. Values such as 0, 2 or -1 all give false.
                object.flag = in.readInt() == 1;
                return object;
            }
            case 5: {
                IntArrayFlags value = new IntArrayFlags();
                value.first = in.readInt();
                value.second = in.readInt();
                value.flag = in.readInt() == 1;
                // The count is read as its own int. When it is 0 or negative no array is
                // allocated, values keeps what IntArrayFlags gives it at construction, and no
                // element data is read.
                int size2 = in.readInt();
                if (size2 > 0) {
                    value.values = new int[size2];
                    // Parcel.readIntArray(int[]) reads its own length int and throws when that
                    // length differs from the array's. A successful read therefore needs a second
                    // length equal to size2 right before the elements.
                    in.readIntArray(value.values);
                }
                return value;
            }
            case 6: {
                ExtendedFlags value2 = new ExtendedFlags();
                value2.first = in.readInt();
                value2.second = in.readInt();
                // Two length-prefixed arrays follow, each handled like the one in branch 5, then
                // three flag ints and a list. The order is fixed because this layout carries no
                // field ids.
                value2.firstLength = in.readInt();
                if (value2.firstLength > 0) {
                    value2.firstArray = new int[value2.firstLength];
                    in.readIntArray(value2.firstArray);
                }
                value2.secondLength = in.readInt();
                if (value2.secondLength > 0) {
                    value2.secondArray = new int[value2.secondLength];
                    in.readIntArray(value2.secondArray);
                }
                // Each of the three flags is true only for an int of exactly 1, and they are read
                // in the order first, second, third.
                value2.firstFlag = in.readInt() == 1;
                value2.secondFlag = in.readInt() == 1;
                value2.thirdFlag = in.readInt() == 1;
                // The list is read with the class loader of IntArrayFlags, which is where class
                // names stored in the list are looked up.
                value2.entries = in.readArrayList(IntArrayFlags.class.getClassLoader());
                return value2;
            }
            case 7: {
                int size = ParcelReader.readHeader(in);
                long a = 0;
                long b = 0;
                int c = 0;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            a = ParcelReader.readLongField(fieldHeader, in); break;
                        case 2:
                            c = ParcelReader.readIntField(fieldHeader, in); break;
                        case 3:
                            b = ParcelReader.readLongField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                // The constructor takes ids in the order 1, 2, 3, which puts the int between the
                // two longs. A block with id 1 = 10, id 2 = 3 and id 3 = 20 gives StampedValue(10,
                // 3, 20).
                return new StampedValue(a, c, b);
            }
            case 8: {
                int size = ParcelReader.readHeader(in);
                String a = null;
                String b = null;
                PointRecord c = null;
                String d = null;
                Envelope h = null;
                Envelope i = null;
                Envelope j = null;
                long k = 0;
                long l = 0;
                long n = 0;
                boolean o = false;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        // Id 1 has no case in this branch and is skipped like any unknown id. Ids
                        // 2 to 12 each fill one variable.
                        case 2:
                            a = ParcelReader.readStringField(fieldHeader, in); break;
                        case 3:
                            b = ParcelReader.readStringField(fieldHeader, in); break;
                        case 4:
                            // The nested values at ids 4, 8, 10 and 12 go to readTypedField
                            // together with the CREATOR of their class, which builds each object.
                            c = ParcelReader.readTypedField(in, fieldHeader, PointRecord.CREATOR); break;
                        case 5:
                            k = ParcelReader.readLongField(fieldHeader, in); break;
                        case 6:
                            o = ParcelReader.readBooleanField(fieldHeader, in); break;
                        case 7:
                            d = ParcelReader.readStringField(fieldHeader, in); break;
                        case 8:
                            h = ParcelReader.readTypedField(in, fieldHeader, Envelope.CREATOR); break;
                        case 9:
                            l = ParcelReader.readLongField(fieldHeader, in); break;
                        case 10:
                            i = ParcelReader.readTypedField(in, fieldHeader, Envelope.CREATOR); break;
                        case 11:
                            n = ParcelReader.readLongField(fieldHeader, in); break;
                        case 12:
                            j = ParcelReader.readTypedField(in, fieldHeader, Envelope.CREATOR); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                // Arguments follow ascending ids 2 to 12. Any missing nested record or string
                // stays null, missing longs stay 0, and the boolean from id 6 stays false.
                return new CompoundRecord(a, b, c, k, o, d, h, l, i, n, j);
            }
            case 9: {
                int size = ParcelReader.readHeader(in);
                Bundle aBundle = null;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            // Only id 1 is kept here, while branch 10 keeps only id 2. A bundle
                            // stored under the other id is skipped, and the holder gets null.
                            aBundle = ParcelReader.readBundleField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                return new BundleHolder(aBundle);
            }
            case 10: {
                int size = ParcelReader.readHeader(in);
                Bundle aBundle = null;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 2:
                            // A bundle at id 1 is skipped in this branch, so BundleWrapper gets
                            // null for such data.
                            aBundle = ParcelReader.readBundleField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                return new BundleWrapper(aBundle);
            }
            case 11: {
                int size = ParcelReader.readHeader(in);
                String a = null;
                BundleWrapper b = null;
                String c = null;
                long d = 0;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        // These are the ids writeEnvelope writes: a string at 2, a nested value at
                        // 3, a string at 4 and a long at 5.
                        case 2:
                            a = ParcelReader.readStringField(fieldHeader, in); break;
                        case 3:
                            // The nested value is decoded with BundleWrapper.CREATOR.
                            b = ParcelReader.readTypedField(in, fieldHeader, BundleWrapper.CREATOR); break;
                        case 4:
                            c = ParcelReader.readStringField(fieldHeader, in); break;
                        case 5:
                            d = ParcelReader.readLongField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                // The Envelope is built in id order 2 to 5. An empty block gives (null, null,
                // null, 0).
                return new Envelope(a, b, c, d);
            }
            case 12: {
                int size = ParcelReader.readHeader(in);
                String a = null;
                long b = 0;
                int c = 0;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            a = ParcelReader.readStringField(fieldHeader, in); break;
                        case 2:
                            b = ParcelReader.readLongField(fieldHeader, in); break;
                        case 3:
                            c = ParcelReader.readIntField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                // TimedValue receives ids 1, 2 and 3 in order. An absent string stays null, and
                // absent numbers stay 0.
                return new TimedValue(a, b, c);
            }
            case 13: {
                int size = ParcelReader.readHeader(in);
                long b = 0;
                byte[] a = null;
                String c = null;
                Bundle d = null;
                String e = null;
                long n = 0;
                int h = 0;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            b = ParcelReader.readLongField(fieldHeader, in); break;
                        case 2:
                            // The byte array arrives at id 2 and stays null when absent.
                            a = ParcelReader.readByteArrayField(fieldHeader, in); break;
                        case 3:
                            c = ParcelReader.readStringField(fieldHeader, in); break;
                        case 4:
                            d = ParcelReader.readBundleField(fieldHeader, in); break;
                        case 5:
                            h = ParcelReader.readIntField(fieldHeader, in); break;
                        case 6:
                            n = ParcelReader.readLongField(fieldHeader, in); break;
                        case 7:
                            e = ParcelReader.readStringField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                // Arguments follow ids 1 to 7 in order. The variable names do not: b holds id 1, a
                // holds id 2, h holds id 5 and n holds id 6, so the call reads (b, a, c, d, h, n,
                // e).
                return new BundleEvent(b, a, c, d, h, n, e);
            }
            case 14: {
                int size = ParcelReader.readHeader(in);
                ArrayList aList = null;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            // Id 1 is read here as an untyped list. Branch 15 reads its id 1
                            // instead with BundleEvent.CREATOR for each element.
                            aList = ParcelReader.readUntypedListField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                return new ListHolder(aList);
            }
            case 15: {
                int size = ParcelReader.readHeader(in);
                ArrayList aList = null;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            // Each element of this list is built with BundleEvent.CREATOR.
                            aList = ParcelReader.readTypedListField(in, fieldHeader, BundleEvent.CREATOR); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                return new ItemListHolder(aList);
            }
            case 16: {
                int size = ParcelReader.readHeader(in);
                long a = 0;
                String b = null;
                Long c = null;
                Float d = null;
                String e = null;
                String h = null;
                Double i = null;
                int j = 0;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            j = ParcelReader.readIntField(fieldHeader, in); break;
                        case 2:
                            b = ParcelReader.readStringField(fieldHeader, in); break;
                        case 3:
                            a = ParcelReader.readLongField(fieldHeader, in); break;
                        case 4:
                            // c is a boxed Long, so it can stay null when id 4 is absent instead
                            // of falling back to 0.
                            c = ParcelReader.readNullableLongField(fieldHeader, in); break;
                        case 5:
                            // A zero-sized field means the float is absent.
                            int fieldSize = ParcelReader.readFieldSize(fieldHeader, in);
                            if (fieldSize == 0) {
                                d = null;
                                break;
                            }
                            // The size goes in together with 4, the byte width of a float, before
                            // readFloat consumes that many bytes.
                            ParcelReader.validateFieldSize(in, fieldSize, 4);
                            d = in.readFloat();
                            break;
                        case 6:
                            e = ParcelReader.readStringField(fieldHeader, in); break;
                        case 7:
                            h = ParcelReader.readStringField(fieldHeader, in); break;
                        case 8:
                            i = ParcelReader.readDoubleField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                // Ids 1 to 8 go to the constructor in order as (j, b, a, c, d, e, h, i). Those are
                // the ids writeRecord writes, apart from id 5.
                return new PointRecord(j, b, a, c, d, e, h, i);
            }
            case 17: {
                int size = ParcelReader.readHeader(in);
                String a = null;
                String b = null;
                String c = null;
                String d = null;
                long e = 0;
                long h = 0;
                String j = null;
                boolean k = true;
                boolean n = false;
                // Integer.MIN_VALUE is widened to long, so o holds -2147483648 whenever id 11 is
                // absent.
                long o = Integer.MIN_VALUE;
                String p = null;
                long q = 0;
                int r = 0;
                // k and s default to true and E defaults to 100. Strings y, z, F and J default to
                // "" while the other strings default to null, so an absent id 25 gives "" but an
                // absent id 27 gives null.
                boolean s = true;
                boolean t = false;
                // u is a boxed Boolean and stays null when id 21 is absent, unlike the primitive
                // booleans.
                Boolean u = null;
                long v = 0;
                ArrayList x = null;
                String y = "";
                String z = "";
                String A = null;
                String B = null;
                boolean C = false;
                long D = 0;
                int E = 100;
                String F = "";
                int G = 0;
                long H = 0;
                long I = 0;
                String J = "";
                int O = 0;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    // Ids 1, 13, 17, 19, 20, 24 and 33 have no case and fall through to skipField.
                    switch ((char) fieldHeader) {
                        case 2:
                            a = ParcelReader.readStringField(fieldHeader, in); break;
                        case 3:
                            b = ParcelReader.readStringField(fieldHeader, in); break;
                        case 4:
                            c = ParcelReader.readStringField(fieldHeader, in); break;
                        case 5:
                            d = ParcelReader.readStringField(fieldHeader, in); break;
                        case 6:
                            e = ParcelReader.readLongField(fieldHeader, in); break;
                        case 7:
                            h = ParcelReader.readLongField(fieldHeader, in); break;
                        case 8:
                            j = ParcelReader.readStringField(fieldHeader, in); break;
                        case 9:
                            k = ParcelReader.readBooleanField(fieldHeader, in); break;
                        case 10:
                            n = ParcelReader.readBooleanField(fieldHeader, in); break;
                        case 11:
                            o = ParcelReader.readLongField(fieldHeader, in); break;
                        case 12:
                            p = ParcelReader.readStringField(fieldHeader, in); break;
                        case 14:
                            q = ParcelReader.readLongField(fieldHeader, in); break;
                        case 15:
                            r = ParcelReader.readIntField(fieldHeader, in); break;
                        case 16:
                            s = ParcelReader.readBooleanField(fieldHeader, in); break;
                        case 18:
                            t = ParcelReader.readBooleanField(fieldHeader, in); break;
                        case 21:
                            u = ParcelReader.readNullableBooleanField(fieldHeader, in); break;
                        case 22:
                            v = ParcelReader.readLongField(fieldHeader, in); break;
                        case 23:
                            // Id 23 is read as an object list. Branch 25 uses the same reader for
                            // its id 1.
                            x = ParcelReader.readObjectListField(fieldHeader, in); break;
                        case 25:
                            y = ParcelReader.readStringField(fieldHeader, in); break;
                        case 26:
                            z = ParcelReader.readStringField(fieldHeader, in); break;
                        case 27:
                            A = ParcelReader.readStringField(fieldHeader, in); break;
                        case 28:
                            C = ParcelReader.readBooleanField(fieldHeader, in); break;
                        case 29:
                            D = ParcelReader.readLongField(fieldHeader, in); break;
                        case 30:
                            E = ParcelReader.readIntField(fieldHeader, in); break;
                        case 31:
                            F = ParcelReader.readStringField(fieldHeader, in); break;
                        case 32:
                            G = ParcelReader.readIntField(fieldHeader, in); break;
                        case 34:
                            H = ParcelReader.readLongField(fieldHeader, in); break;
                        case 35:
                            B = ParcelReader.readStringField(fieldHeader, in); break;
                        case 36:
                            J = ParcelReader.readStringField(fieldHeader, in); break;
                        case 37:
                            I = ParcelReader.readLongField(fieldHeader, in); break;
                        case 38:
                            O = ParcelReader.readIntField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                return new ConfigRecord(a, b, c, d, e, h, j, k, n, o, p, q, r, s, t, u, v, x, y, z, A, C, D, E, F, G, H, B, J, I, O);
            }
            case 18: {
                int size = ParcelReader.readHeader(in);
                String a = null;
                String b = null;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            a = ParcelReader.readStringField(fieldHeader, in); break;
                        case 2:
                            b = ParcelReader.readStringField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                // Unlike most branches, the object is made with a no-argument constructor and its
                // fields are set after finishRead: id 1 goes to title and id 2 goes to text.
                TitleRecord value = new TitleRecord();
                value.title = a;
                value.text = b;
                return value;
            }
            case 19: {
                int size = ParcelReader.readHeader(in);
                String a = null;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            a = ParcelReader.readStringField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                // Id 1 is copied into text after the block has been fully read. Any other id is
                // skipped.
                TextRecord value = new TextRecord();
                value.text = a;
                return value;
            }
            case 20: {
                int size = ParcelReader.readHeader(in);
                // Every field is skipped whatever its id, so all content up to the end position is
                // consumed and the new object carries none of it.
                while (in.dataPosition() < size) {
                    ParcelReader.skipField(in.readInt(), in);
                }
                ParcelReader.finishRead(size, in);
                return new EmptyRecordA();
            }
            case 21: {
                int size = ParcelReader.readHeader(in);
                while (in.dataPosition() < size) {
                    // The same skip-everything loop as branch 20, which still advances the parcel
                    // past this block.
                    ParcelReader.skipField(in.readInt(), in);
                }
                ParcelReader.finishRead(size, in);
                return new EmptyRecordB();
            }
            case 22: {
                int size = ParcelReader.readHeader(in);
                boolean a = false;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            a = ParcelReader.readBooleanField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                // An absent id 1 gives BoolHolder(false).
                return new BoolHolder(a);
            }
            case 23: {
                int size = ParcelReader.readHeader(in);
                IBinder a = null;
                boolean b = false;
                IBinder c = null;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            // The boolean comes from id 1, and BinderPair takes it first, followed
                            // by the binders from ids 2 and 3. Absent binders stay null.
                            b = ParcelReader.readBooleanField(fieldHeader, in); break;
                        case 2:
                            a = ParcelReader.readBinderField(fieldHeader, in); break;
                        case 3:
                            c = ParcelReader.readBinderField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                return new BinderPair(b, a, c);
            }
            case 24: {
                int size = ParcelReader.readHeader(in);
                int a = 0;
                int b = 0;
                Intent c = null;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            a = ParcelReader.readIntField(fieldHeader, in); break;
                        case 2:
                            b = ParcelReader.readIntField(fieldHeader, in); break;
                        case 3:
                            // The Intent is rebuilt through Intent.CREATOR, the platform's own
                            // creator.
                            c = ParcelReader.readTypedField(in, fieldHeader, Intent.CREATOR); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                return new IntentEntry(a, b, c);
            }
            case 25: {
                int size = ParcelReader.readHeader(in);
                String a = null;
                ArrayList b = null;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            b = ParcelReader.readObjectListField(fieldHeader, in); break;
                        case 2:
                            a = ParcelReader.readStringField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                // The constructor takes the string from id 2 before the list from id 1, the
                // reverse of id order.
                return new ListEntry(a, b);
            }
            case 26: {
                int size = ParcelReader.readHeader(in);
                com.google.android.gms.common.internal.B_2 a = null;
                int b = 0;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            b = ParcelReader.readIntField(fieldHeader, in); break;
                        case 2:
                            a = ParcelReader.readTypedField(in, fieldHeader,
                                    com.google.android.gms.common.internal.B_2.CREATOR); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                // BoundEntry gets the int from id 1 and then the object from id 2, which is
                // decoded by the B_2 creator.
                return new BoundEntry(b, a);
            }
            case 27: {
                int size = ParcelReader.readHeader(in);
                ObjectHolder a = null;
                int b = 0;
                com.google.android.gms.common.internal.C_2 c = null;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            b = ParcelReader.readIntField(fieldHeader, in); break;
                        case 2:
                            a = ParcelReader.readTypedField(in, fieldHeader, ObjectHolder.CREATOR); break;
                        case 3:
                            c = ParcelReader.readTypedField(in, fieldHeader,
                                    com.google.android.gms.common.internal.C_2.CREATOR); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                // ServiceEntry receives ids 1, 2 and 3 in order: the int, the ObjectHolder and the
                // C_2 object. Nested values stay null when absent.
                return new ServiceEntry(b, a, c);
            }
            case 28: {
                int size = ParcelReader.readHeader(in);
                String a = null;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            a = ParcelReader.readStringField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                // StringHolder gets id 1, or null when that field is missing.
                return new StringHolder(a);
            }
            // This branch is reached for every index other than 0 to 28, and reads ids 1 and 2 as
            // the two strings of a StringPair.
            default: {
                int size = ParcelReader.readHeader(in);
                String a = null;
                String b = null;
                while (in.dataPosition() < size) {
                    int fieldHeader = in.readInt();
                    switch ((char) fieldHeader) {
                        case 1:
                            a = ParcelReader.readStringField(fieldHeader, in); break;
                        case 2:
                            b = ParcelReader.readStringField(fieldHeader, in); break;
                        default:
                            ParcelReader.skipField(fieldHeader, in);
                            break;
                    }
                }
                ParcelReader.finishRead(size, in);
                return new StringPair(a, b);
            }
        }
    }

    /**
     * Returns an array of i null slots, typed by the same index map as createFromParcel, so the
     * array can hold what that method returns for this creator. A negative i makes the array
     * creation throw NegativeArraySizeException.
     */
    @Override
    public final Object[] newArray(int i) {
        switch (this.type) {
            case 0:
                return new QuadValue[i];
            case 1:
                return new PairValue[i];
            case 2:
                return new ListPairValue[i];
            case 3:
                return new HymnInteractionListener[i];
            case 4:
                return new IntBoolPair[i];
            case 5:
                return new IntArrayFlags[i];
            case 6:
                return new ExtendedFlags[i];
            case 7:
                return new StampedValue[i];
            case 8:
                return new CompoundRecord[i];
            case 9:
                return new BundleHolder[i];
            case 10:
                return new BundleWrapper[i];
            case 11:
                return new Envelope[i];
            case 12:
                return new TimedValue[i];
            case 13:
                return new BundleEvent[i];
            case 14:
                return new ListHolder[i];
            case 15:
                return new ItemListHolder[i];
            case 16:
                return new PointRecord[i];
            case 17:
                return new ConfigRecord[i];
            case 18:
                return new TitleRecord[i];
            case 19:
                return new TextRecord[i];
            case 20:
                return new EmptyRecordA[i];
            case 21:
                return new EmptyRecordB[i];
            case 22:
                return new BoolHolder[i];
            case 23:
                return new BinderPair[i];
            case 24:
                return new IntentEntry[i];
            case 25:
                return new ListEntry[i];
            case 26:
                return new BoundEntry[i];
            case 27:
                return new ServiceEntry[i];
            case 28:
                return new StringHolder[i];
            default:
                // This matches the default branch of createFromParcel, which also covers any index
                // outside 0 to 28.
                return new StringPair[i];
        }
    }
}
