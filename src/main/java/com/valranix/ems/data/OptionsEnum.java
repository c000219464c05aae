/*
 * Defines two status enums, one for the maintenance result (TYPE) and one for the inspection
 * result (TYPE_INSPECTION). Each has a parallel set of static helpers that convert a constant to
 * and from its ordinal index, its constant-name string, a display label and a server flag string;
 * the methods ending in _2 mirror the first set for TYPE_INSPECTION. Index and flag follow
 * different orders. For example, NO_MAINTENANCE_INSPECTION has index 0 but flag "3", while
 * NO_PROBLEM has index 0 and flag "1".
 */
package com.valranix.ems.data;

public class OptionsEnum
{
		/*
		 * 无问题					1
		 * 本次保养发现问题	2
		 * 未保养				3
		 *  */
		
	public static enum TYPE
	{
		//无问题 本次保养发现问题 未保养
		NO_PROBLEM,HAVE_PROBLEM,NO_MAINTENANCE
	}
	
	/**
	 * 得到TYPE的个数
	 * @return
	 */
	public static int getEnumLength(){
		// The count comes from values(), so adding a constant changes the result with no other
		// edit.
		TYPE[] states = TYPE.values();
		return states.length;
	}
	
	/**保养需求状态
	 * 合格，未发现问题				1
	 * 不合格，发现问题	2
	 * 未检验												3
	 *  */
	public static enum TYPE_INSPECTION
	{
		//未检验 合格 不合格
		NO_MAINTENANCE_INSPECTION,NO_PROBLEM_INSPECTION,HAVE_PROBLEM_INSPECTION
	}
	
	/**
	 * 得到TYPE_INSPECTION的个数
	 * @return
	 */
	public static int getEnumLength_2(){
		TYPE_INSPECTION[] states = TYPE_INSPECTION.values();
		return states.length;
	}
	
	/**
	 * 根据索引返回对应的枚举值
	 * @param index    索引值
	 * @return         对应的枚举，如果索引不合法，返回null
	 */
	public static TYPE getEnumByIndex(int index){
		TYPE[] states = TYPE.values();
		// Only the upper bound is checked. For TYPE, index 3 returns null, and a negative index
		// makes the array access throw instead.
		if(states.length > index){
			return states[index];
		}
		else{
			return null;
		}
	}
	
	/**
	 * 根据索引返回对应的枚举值
	 * @param index    索引值
	 * @return         对应的枚举，如果索引不合法，返回null
	 */
	public static TYPE_INSPECTION getEnumByIndex_2(int index){
		TYPE_INSPECTION[] states = TYPE_INSPECTION.values();
		if(states.length > index){
			return states[index];
		}
		else{
			return null;
		}
	}

	public static TYPE strToEnum(String stateStr){
		TYPE stateType = null;
		TYPE[] states = TYPE.values();
		
		for (TYPE s : states) {
			// The match is against the constant name, such as "HAVE_PROBLEM", not against the
			// display label. A null or unmatched string leaves stateType null.
			if(EnumToStr(s).equals(stateStr)){
				stateType = s;
				break;
			}
		}
		
		return stateType;
	}
	/**检验 字符串转换成枚举*/
	public static TYPE_INSPECTION strToEnum_2(String stateStr){
		TYPE_INSPECTION stateType = null;
		TYPE_INSPECTION[] states = TYPE_INSPECTION.values();
		
		for (TYPE_INSPECTION s : states) {
			if(EnumToStr_2(s).equals(stateStr)){
				stateType = s;
				break;
			}
		}
		
		return stateType;
	}
	
	
	public static String EnumToStr(TYPE state){
		// These enums declare no body, so toString gives the constant name, which is what
		// strToEnum compares against.
		return state.toString();
	}
	/**检验 枚举转换成字符串*/
	public static String EnumToStr_2(TYPE_INSPECTION state){
		return state.toString();
	}
	
	/**
	 * 根据枚举变量返回对应的索引值
	 * @param state    枚举变量
	 * @return         对应的索引值        0-无问题 1-本次保养发现问题  2-未保养
	 */
	public static int EnumToIndex(TYPE state){
		TYPE[] states = TYPE.values();
		for (int i=0; i<states.length; i++) {
			if(states[i] == state){
				return i;
			}
		}		
		// A null or unknown state falls through to 0, which cannot be told apart from NO_PROBLEM.
		return 0;
	}	
	
	/**
	 * 检验-保养检验状态 根据枚举变量返回对应的索引值
	 * @param state    枚举变量
	 * @return   0-未检验 1-合格       2-不合格
	 */
	public static int EnumToIndex_2(TYPE_INSPECTION state){
		TYPE_INSPECTION[] states = TYPE_INSPECTION.values();
		for (int i=0; i<states.length; i++) {
			if(states[i] == state){
				return i;
			}
		}		
		// The fallback 0 here equals NO_MAINTENANCE_INSPECTION, because that constant is declared
		// first in TYPE_INSPECTION.
		return 0;
	}	
	
	/**
	 * 根据枚举得到对应的显示字符串
	 * @param state    枚举
	 * @return
	 */
	public static String getNameByEnum(TYPE state){
		// The initial label is only returned for a null state, because each constant overwrites it
		// in a branch below.
		String stateName = "未发现问题";
		
		if(state == TYPE.NO_PROBLEM){
			stateName = "已维保，未发现问题";
		}
		else if(state == TYPE.HAVE_PROBLEM){
			stateName = "发现问题";
		}
		else if(state == TYPE.NO_MAINTENANCE){
			stateName = "未维保";
		}
		
		return stateName;
	}
	/**
	 * 检验---保养状态枚举---根据枚举得到对应的显示字符串
	 * @param state   枚举
	 * @return
	 */
	public static String getNameByEnum_2(TYPE_INSPECTION state){
		String stateName = "未检验";
		
		if(state == TYPE_INSPECTION.NO_PROBLEM_INSPECTION){
			stateName = "合格，未发现问题";
		}
		else if(state == TYPE_INSPECTION.HAVE_PROBLEM_INSPECTION){
			stateName = "不合格，发现问题";
		}
		else if(state == TYPE_INSPECTION.NO_MAINTENANCE_INSPECTION){
			stateName = "未检验";
		}
		
		return stateName;
	}
	
	/**
	 * 根据枚举得到对应的服务器标志
	 * @param state   枚举
	 * @return        1-未发现问题   2-发现问题   3-未维保	
	 */
	public static String getServiceFlagByEnum(TYPE state){
		// A null state keeps the default "3", so it is sent the same as NO_MAINTENANCE.
		String serviceFlag = "3";
		
		if(state == TYPE.NO_PROBLEM){
			serviceFlag = "1";
		}
		else if(state == TYPE.HAVE_PROBLEM){
			serviceFlag = "2";
		}
		else if(state == TYPE.NO_MAINTENANCE){
			serviceFlag = "3";
		}
		
		return serviceFlag;
	}
	
	/**
	 * 根据枚举得到对应的服务器标志
	 * @param state   枚举
	 * @return        1-未发现问题  2-发现问题  3-未检验	
	 */
	public static String getServiceFlagByEnum_2(TYPE_INSPECTION state){
		// A null state keeps "3", the same flag as NO_MAINTENANCE_INSPECTION, even though that
		// constant's index is 0.
		String serviceFlag = "3";
		
		if(state == TYPE_INSPECTION.NO_PROBLEM_INSPECTION){
			serviceFlag = "1";
		}
		else if(state == TYPE_INSPECTION.HAVE_PROBLEM_INSPECTION){
			serviceFlag = "2";
		}
		else if(state == TYPE_INSPECTION.NO_MAINTENANCE_INSPECTION){
			serviceFlag = "3";
		}
		
		return serviceFlag;
	}
}
