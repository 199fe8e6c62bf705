/*
 * Delivers player events to a PlayerListener on a Handler's thread, using one reusable Runnable
 * per event. send and sendDelayed stamp the current listener and up to two arguments onto the
 * chosen message, then post it. When the message runs, it calls a single listener method using
 * those stamped fields. Each message is one shared instance, so posting it again before an earlier
 * post runs overwrites the arguments that the earlier run will see.
 */
package app.audio.player;

import app.audio.PlayerListener;

import android.os.Handler;

import java.security.InvalidParameterException;

class MessageDispatcher
{
	private Handler handler;
	private PlayerListener listener;

	MessageDispatcher(Handler handler, PlayerListener listener)
	{
		this.handler = handler;
		this.listener = listener;
	}

	/**
	 * A null handler makes post throw; the exception is printed and the event is dropped, although
	 * the message fields have already been overwritten.
	 */
	synchronized void send(Message2 message, Object arg1, Object arg2)
	{
		try
		{
			message.listener = listener;
			message.arg1 = arg1;
			message.arg2 = arg2;
			handler.post(message);
		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
		}
	}

	synchronized void sendDelayed(Message2 message, Object arg1, Object arg2, long delay)
	{
		try
		{
			message.listener = listener;
			message.arg1 = arg1;
			message.arg2 = arg2;
			handler.postDelayed(message, delay);
		}
		catch (NullPointerException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * This affects only messages sent afterwards, because each message keeps the listener stamped
	 * on it at send time.
	 */
	void setListener(PlayerListener listener)
	{
		this.listener = listener;
	}

	final Message2 setupMessage = new Message2()
	{
		@Override
		public void run()
		{
			// Here listener is the field that Message2 inherits, not the dispatcher's field, so a
			// message that has never been sent does nothing.
			if(listener != null)
				listener.onPlayerSetUp();
		}

		@Override
		public String toString() { return "SetupMessage"; }

	};

	final Message2 releaseMessage = new Message2()
	{
		@Override
		public void run()
		{
			if(listener != null)
			{
				// An InvalidParameterException from the release callback is passed back to the
				// same listener as a decoder error.
				try
				{
					listener.onPlayerReleased();
				}
				catch (InvalidParameterException ex)
				{
					listener.onErrorFromDecoder(ex.getMessage());
				}
			}
		}

		@Override
		public String toString() { return "ReleaseMessage"; }
	};

	final Message2 eosMessage = new Message2()
	{
		@Override
		public void run()
		{
			try
			{
				if(listener != null)
					listener.onEosReached();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		@Override
		public String toString() { return "EosMessage"; }
	};

	final Message2 pauseMessage = new Message2()
	{
		@Override
		public void run()
		{
			try
			{
				if(listener != null)
					listener.onMediaPaused();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		@Override
		public String toString() { return "PauseMessage"; }
	};

	final Message2 seekMessage = new Message2()
	{
		@Override
		public void run()
		{
			if(listener != null)
				listener.onMediaSeek();
		}

		@Override
		public String toString() { return "SeekMessage"; }
	};

	final Message2 restartMessage = new Message2()
	{
		@Override
		public void run()
		{
			if(listener != null)
				listener.onPlayerRestart();
		}

		@Override
		public String toString() { return "SeekMessage"; }
	};

	final Message2 cutConflictMessage = new Message2()
	{
		@Override
		public void run()
		{
			if(listener != null)
				listener.onCutConflict();
		}

		@Override
		public String toString() { return "onCutConflictMessage"; }
	};

	final Message2 blockCutMessage = new Message2()
	{
		@Override
		public void run()
		{
			if(listener != null)
				listener.blockCutSlider();
		}

		@Override
		public String toString() { return "blockCut"; }
	};

	final Message2 bufferingStateMessage = new Message2()
	{
		@Override
		public void run()
		{
			// arg1 must be a non-null Boolean, because unboxing null throws on the handler thread.
			if(listener != null)
				listener.onBufferingStateChanged((Boolean) arg1);
		}

		@Override
		public String toString() { return "BufferingStateMessage"; }
	};

	final Message2 errorMessage = new Message2()
	{
		@Override
		public void run()
		{
			if(listener != null)
				listener.onErrorFromDecoder((String)arg1);
		}

		@Override
		public String toString() { return "ErrorMessage"; }
	};

	final Message2 resolutionChangeMessage = new Message2()
	{
		@Override
		public void run()
		{
			if(listener != null)
				listener.onVideoResolutionChanged((Integer)arg1, (Integer)arg2, 0);
		}

		@Override
		public String toString() { return "ResolutionChangeMessage"; }
	};


	/**
	 * The private constructor limits subclasses to those declared inside MessageDispatcher.
	 */
	static abstract class Message2 implements Runnable
	{
		PlayerListener listener;
		Object arg1;
		Object arg2;

		private Message2() {}
	}
}
