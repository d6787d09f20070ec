/*
 * Plays MIDI tracks through the MMAPI Player. play opens a resource by track number, then builds
 * and starts a player and stores it in the static player together with currentTrack. stop and
 * playerUpdate release that player and reset currentTrack to -1. Tracks 2 and 10 loop and keep
 * their player; other tracks are released when playback ends.
 */
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener
{
	/**
	 * Shared by all instances, so stop and playerUpdate act on whichever player play stored last.
	 */
	private static Player player;
	public int trackId;
	public static int currentTrack = -1;
	public final void play(final int midiType) 
	{
		trackId = midiType;
		DataInputStream midiInput = null;
		Player midiPlayer = null;
		try
		{
			try 
			{
				final String mediaType = "audio/midi";

				if (midiType == 2)
				{
					midiInput = new DataInputStream(this.getClass().getResourceAsStream("/intro_melody.MID"));
				}
				else if (midiType == 10)
				{				
					midiInput = new DataInputStream(this.getClass().getResourceAsStream("/game_melody.MID"));
				}

				// Creating, realizing or prefetching the player may throw; the catch then closes
				// the partly built player.
				midiPlayer = Manager.createPlayer(midiInput, mediaType);
				midiPlayer.realize();
				midiPlayer.prefetch();

				midiPlayer.addPlayerListener(this);

				if (midiType == 2 || midiType == 10) 
				{
					midiPlayer.setLoopCount(-1); // loop forever
				}
				else
				{
					midiPlayer.setLoopCount(1);
				}

				VolumeControl volumeControl;
				if ((volumeControl = (VolumeControl)midiPlayer.getControl("VolumeControl")) != null) 
				{

					volumeControl.setLevel(100);
				}

				midiPlayer.start();
				// These are set only after start succeeds, so a failure leaves the earlier player
				// and track in place.
				currentTrack = midiType;
				MusicPlayer.player = midiPlayer;
			}
			catch (Exception ex)
			{
				try
				{
					midiPlayer.close();
				}
				catch (Exception ex1)
				{
				}
			}
		}
		finally 
		{
			// The input stream is closed in every case, and errors from closing it are ignored.
			try 
			{
				midiInput.close();
			}
			catch (Exception ex2) 
			{
			}
		}
	}

	/**
	 * Does nothing unless a player exists and currentTrack is non-negative. Errors while releasing
	 * are ignored.
	 */
	public static void stop() 
	{
		try
		{
			if (MusicPlayer.player != null)
			{
				if (currentTrack >= 0)
				{
					MusicPlayer.player.stop();
					MusicPlayer.player.deallocate();
					MusicPlayer.player.close();
					MusicPlayer.player = null;
					currentTrack = -1;
				}
			}
		} 
		catch (Exception e) 
		{
		}
	}
	public final void playerUpdate(Player player, String event, Object eventData)
	{
		if (event == PlayerListener.END_OF_MEDIA)
		{
			// Looping tracks keep their player
			if (currentTrack != 2 && currentTrack != 10)
			{
				try
				{
					MusicPlayer.player.deallocate();
				}
				catch (Exception ex)
				{
				}
				try 
				{
					MusicPlayer.player.close();
				}
				catch (Exception ex)
				{
				}
				MusicPlayer.player = null;
				currentTrack = -1;
			}
		}
	}
}
