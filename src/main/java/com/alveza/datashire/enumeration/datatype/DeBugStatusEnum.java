/*
 * Maps debug run statuses to integer codes 1 to 6 and back: by code through a scan that returns
 * null on a miss, and by exact constant name.
 */
package com.alveza.datashire.enumeration.datatype;

/***
 *  status
   ready 1
   running 2
   completed 3
   warning 4
   error 5
 *
 *
 */
public enum DeBugStatusEnum {
	
	READY(1), 
	RUNNING(2), 
	COMPLETED(3), 
	WARNING(4),
	ERROR(5),
	PAUSE(6);

	 /**
	  * Code returned by value() and matched by parse(int).
	  */
	 private  int value;  
	    
	 private DeBugStatusEnum(int v) {  
		  value = v;   
	    }  
		  
		  public int value() {  
		   return value;   
		    } 
		  
		  /**
		   * 
		   * @param t
		   * @return DeBugStatusEnum
		   */
		  public static DeBugStatusEnum parse(int t) {

				for (DeBugStatusEnum result : DeBugStatusEnum.values()) {
					if (result.value() == t) {

						return result;
					}
				}

				// not found
				return null;

			}
		  
		  /***
		   * 
		   * @param name
		   * @return DeBugStatusEnum
		   */
		  public static DeBugStatusEnum parse(String name){
			  
			  // The name must match a constant exactly, case included (e.g. "RUNNING");
			  // Enum.valueOf throws IllegalArgumentException for any other name.
			  DeBugStatusEnum sys = Enum.valueOf(DeBugStatusEnum.class, name );
			 return  (sys == null)?READY:sys;
		  }
		  
	
	
}
