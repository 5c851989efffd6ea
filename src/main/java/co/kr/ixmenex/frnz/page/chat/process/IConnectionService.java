/*
 * Binder IPC contract for a chat connection service: login check, connect, disconnect and
 * sendMessage. Stub is the service side; a subclass implements the four methods, and onTransact
 * unpacks each incoming call by its code. asInterface returns the local object within the same
 * process and otherwise wraps the binder in Proxy. Proxy writes the interface token and arguments
 * in the same order that onTransact reads them, so the codes and argument order must stay matched
 * on both sides.
 */
package co.kr.ixmenex.frnz.page.chat.process;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConnectionService extends IInterface {
	public boolean isLoggedIn() throws RemoteException;

	public void connect(String userName, String password) throws RemoteException;

	public void disconnect() throws RemoteException;

	public void sendMessage(String toUser, String messge) throws RemoteException;

	public abstract static class Stub extends Binder implements IConnectionService {
		private static final String DESCRIPTOR = "co.kr.ixmenex.frnz.page.chat.process.IConnectionService";
		/**
		 * Codes are consecutive from FIRST_CALL_TRANSACTION; changing them breaks callers that use
		 * the old numbering, so new methods belong at the end.
		 */
		static final int TRANSACTION_isLoggedIn = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IConnectionService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Within the same process this finds the Stub registered by attachInterface in the
			// constructor, so calls skip parceling.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IConnectionService))) {
				return ((IConnectionService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_isLoggedIn: {
				// Throws SecurityException if the caller's interface token does not match
				// DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				boolean result = this.isLoggedIn();
				reply.writeNoException();
				// The boolean travels as 1 or 0; Proxy treats any non-zero value as true.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_connect: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				this.connect(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_disconnect: {
				data.enforceInterface(DESCRIPTOR);
				this.disconnect();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendMessage: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				this.sendMessage(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IConnectionService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean isLoggedIn() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isLoggedIn, _data, _reply, 0);
					// Rethrows on this side an exception that the service wrote into the reply.
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					// Recycling in finally returns both parcels to the pool even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void connect(String userName, String password) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(userName);
					_data.writeString(password);
					mRemote.transact(Stub.TRANSACTION_connect, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void disconnect() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_disconnect, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void sendMessage(String toUser, String messge) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(toUser);
					_data.writeString(messge);
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

}
