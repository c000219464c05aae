/*
 * Keeps its entries sorted ascending as they are added. RequireContentData entries are ordered by
 * getIndex, and InspectionEventsData entries by their id parsed as an int. A null argument is
 * ignored. Each insert returns the position of the first element with a greater key, so equal keys
 * go after the existing ones. For example, indexes [1,3,3,5] plus a new 3 insert at position 3.
 */
package com.valranix.ems.data;

public class RequirementListData extends MyListBaseData
{
	
	
	@Override
	public void AddData(BaseData bdata){
		if(bdata != null){
			super.AddData(bdata,getAddIndex(bdata));
		}
		
	}
	@Override
	public void AddData2(InspectionEventsData bdata){
		if(bdata != null){
			super.AddData(bdata,getAddIndex2(bdata));
		}
		
	}
	
	
	
	private int getAddIndex(BaseData bdata)
	{
		RequireContentData tmp = null;
		int bdateIndex = ((RequireContentData)bdata).getIndex();
		if(Count()!= 0){
			for (int i = 0; i < Count(); i++) {
				// The list must hold only RequireContentData, otherwise this cast throws.
				tmp = (RequireContentData)GetData(i);
				if(tmp.getIndex() > bdateIndex){
					return i;
				}
			}
			
			return Count();
		}
			
	
		return 0;
	}
	
	private int getAddIndex2(InspectionEventsData bdata)
	{
		InspectionEventsData tmp = null;
		// An id that is not numeric makes parseInt throw NumberFormatException.
		int bdateIndex = Integer.parseInt(bdata.getId()) ;
		if(Count()!= 0){
			for (int i = 0; i < Count(); i++) {
				tmp = (InspectionEventsData)GetData(i);
				if(Integer.parseInt(tmp.getId()) > bdateIndex){
					return i;
				}
			}
			
			return Count();
		}
		return 0;
	}
	
}
