/*
 * Client-side base for binder calls: subclasses build a request with obtainRequestParcel, which
 * writes the descriptor token first, then pass it to transact.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected final Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes a blocking two-way call, and readException rethrows any exception the
            // remote side wrote. data is always recycled; reply goes to the caller unless a
            // RuntimeException is rethrown.
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }
    protected RemoteProxy(IBinder iBinder, String str) {
        remote = iBinder;
        descriptor = str;
    }
    @Override
    public final IBinder asBinder() {
        return remote;
    }
}
