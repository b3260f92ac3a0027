/*
 * Orders call log items newest first by their numeric date, placing null dates last and treating
 * unparseable dates as equal.
 */
package com.dravilix.calltracerandlocationtracker.fragments;

import java.util.Comparator;

import com.dravilix.calltracerandlocationtracker.model.CallLogItem;

class RecordComparator implements Comparator<CallLogItem>
{

	@Override
	public int compare(CallLogItem lhs, CallLogItem rhs)
	{
		if(lhs.getDate() == null && rhs.getDate() == null){
			return 0;
		}else if(lhs.getDate() == null){
			return 1;
		}else if(rhs.getDate() == null){
			return -1;
		}
		try{
			Long lhdate = Long.parseLong(lhs.getDate());
			Long rhdate = Long.parseLong(rhs.getDate());
		
			// Dates 200 and 100 return -1, putting the later item first.
			return (rhdate > lhdate) ? 1 : (rhdate < lhdate)? -1 : 0;
		}catch(Exception e){
			return 0;
		}
	}

}
