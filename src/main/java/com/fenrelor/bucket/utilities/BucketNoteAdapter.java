/*
 * Binds note items to rows that show the note text, reusing row views through a holder kept in the
 * view tag. Each bind attaches a row click handler that passes the note's id and list position to
 * onNoteClikedListener. If no listener has been set, clicks do nothing.
 */
package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.responsemodel.GetListOfNotesResponseItem;

public class BucketNoteAdapter extends ArrayAdapter<GetListOfNotesResponseItem>

{

	public BucketNoteAdapter(Context context) {
		super(context, 0);

	}
	
	
	public interface OnNoteClikedListener
	{
		void onNoteCliked(int NoteID, int Position );
	}
	
	/**
	 * Set by the caller and may stay null; it is checked at click time, so it can be set after
	 * rows are bound.
	 */
	public OnNoteClikedListener onNoteClikedListener;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{		

		GetListOfNotesResponseItem item = getItem(position);

		ViewHolder holder;
		
		// Copied into finals so the click listener reports this row's values.
		final int sentPosition = position;
		final int sentNoteId = item.NoteID;
		
		
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.bucket_notes_row, parent, false);
			
			holder.HolderText =  (CustomTextView)convertView.findViewById(R.id.bucket_noteTitle);
			holder.rowLayout = (RelativeLayout)convertView.findViewById(R.id.linearLayout_ballouta);
						
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.HolderText.setText(item.NoteText);
		
		// Replaced on every bind, so a recycled row reports the note it now shows.
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(onNoteClikedListener!=null)
				{
					onNoteClikedListener.onNoteCliked(sentNoteId, sentPosition);
				}
				
			}
		});
		
		return convertView;

	}

	class ViewHolder 
	{
		CustomTextView HolderText;
		RelativeLayout rowLayout ;
	}

}
