/*
 * Records microphone audio to an MPEG-4 file in a Recordings folder on external storage and passes
 * the finished file's path to the host activity's AttachmentListener. onCreateView builds a
 * RecordTouchListener with this fragment. The static startRecording and stopRecording helpers
 * share the recorder, outputFile and startTime fields. A non-null recorder marks a recording in
 * progress; onPause cancels such a recording, and onAttach and onDetach set and clear the
 * listener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AudioRecorderFragment extends Fragment
{
	/**
	 * Set from the host activity in onAttach and cleared in onDetach; while it is null, finished
	 * recordings are kept on disk but not reported.
	 */
	AttachmentListener	listener;
	ImageView			recordButton;
	/**
	 * Non-null only between a successful prepare() and the stop or cancel path that releases it.
	 */
	MediaRecorder		recorder		= null;
	File				outputFile		= null;
	/**
	 * Holds the start time in milliseconds while recording; stopRecording overwrites it with the
	 * duration and then resets it to 0.
	 */
	long				startTime		= 0;

	public AudioRecorderFragment()
	{
	}

	/**
	 * Configures the recorder in the order MediaRecorder requires: audio source, output format,
	 * output file and encoder, then prepare() and start(). The stop icon is set first, so the
	 * prepare failure path has to put the start icon back.
	 */
	static void startRecording(AudioRecorderFragment fragment)
	{
		Log.d("Jdoe", "start recording");
		fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_stop);
		fragment.recorder = new MediaRecorder();
		fragment.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		fragment.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// The name is built from the current time to the second, so two recordings started within
		// the same second get the same file name.
		String fileName = "RECORDING_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".m4a";
		File directory = new File(Environment.getExternalStorageDirectory() + "/Recordings");
		if (!directory.exists())
		{
			// mkdir creates only the last folder level, and its result is not checked.
			directory.mkdir();
		}
		fragment.outputFile = new File(directory, fileName);
		fragment.recorder.setOutputFile(fragment.outputFile.getAbsolutePath());
		// AAC where available, AMR-NB on older releases
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			fragment.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		}
		else
		{
			fragment.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}
		try
		{
			fragment.recorder.prepare();
		}
		catch (IOException e)
		{
			// Releasing and nulling the recorder here stops onPause's null check from treating the
			// failed attempt as a running recording.
			Log.e("Jdoe", "prepare() failed");
			fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_start);
			fragment.recorder.release();
			fragment.recorder = null;
			return;
		}
		fragment.recorder.start();
		// Taken after start(), so the measured duration excludes the setup time.
		fragment.startTime = System.currentTimeMillis();
	}

	/**
	 * Computes the duration, stops and releases the recorder, then either deletes a sub-second
	 * file or reports its path to the listener. It expects a recording started by startRecording.
	 */
	static void stopRecording(AudioRecorderFragment fragment)
	{
		Log.d("Jdoe", "stop recording");
		try
		{
			// from here on startTime holds the length of the recording
			fragment.startTime = System.currentTimeMillis() - fragment.startTime;
			fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_start);
			fragment.recorder.stop();
			fragment.recorder.release();
			// onPause() checks recorder for null to decide whether a recording is still running.
			fragment.recorder = null;
			fragment.outputFile.getAbsolutePath();
			// recordings shorter than a second are discarded
			if (fragment.startTime < 1000L)
			{
				if (fragment.outputFile != null && fragment.outputFile.exists())
				{
					fragment.outputFile.delete();
				}
			}
			else if (fragment.listener != null)
			{
				fragment.listener.onAudioRecorded(fragment.outputFile.getAbsolutePath());
			}
			// Reset only on the success path; when an exception is caught, startTime keeps the
			// computed duration.
			fragment.startTime = 0;
		}
		catch (Exception e)
		{
			// stop() throws when no valid audio was captured; the recorder and the partial file go
			// as in onPause().
			if ((fragment.outputFile != null) && (fragment.outputFile.exists()))
			{
				fragment.outputFile.delete();
			}
			if (fragment.recorder != null)
			{
				fragment.recorder.release();
				fragment.recorder = null;
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_sound_recorder, container, false);
		this.recordButton = ((ImageView) view.findViewById(R.id.recordSound));
		this.recordButton.setOnTouchListener(new RecordTouchListener(this));
		return view;
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		Log.d("Jdoe", "Audio recorder dialog on Pause");
		// A non-null recorder means a recording is under way: the user is told it was cancelled,
		// and the recorder is stopped and released. The file is deleted only when stop() throws,
		// so a cancelled recording whose stop succeeds keeps its file and is not reported.
		if (this.recorder != null)
		{
			Toast.makeText(getActivity(), R.string.recording_cancelled, Toast.LENGTH_SHORT).show();
			this.recordButton.setImageResource(R.drawable.ic_audiorecord_start);
			try
			{
				this.recorder.stop();
			}
			catch (RuntimeException e)
			{
				if ((this.outputFile != null) && (this.outputFile.exists()))
				{
					this.outputFile.delete();
				}
				e.printStackTrace();
			}
			this.recorder.release();
			this.recorder = null;
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();
	}

	@Override
	public final void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// A host that does not implement AttachmentListener fails this cast, so attaching the
			// fragment to it throws at once.
			this.listener = ((AttachmentListener) activity);
			return;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public final void onDetach()
	{
		super.onDetach();
		this.listener = null;
	}
}
