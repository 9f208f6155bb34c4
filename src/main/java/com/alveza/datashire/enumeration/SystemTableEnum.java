/*
 * Holds nineteen plain constants with a DS_ prefix and no numeric code attached, so each is
 * identified only by its name and ordinal.
 */
package com.alveza.datashire.enumeration;

public enum SystemTableEnum {

	DS_SQUID,
	DS_SQUID_LINK,
	DS_SQUID_FLOW,
	DS_COLUMN,
	DS_PROJECT,
	DS_TRANSFORMATION,
	DS_TRANSFORMATION_LINK,
	DS_TRANSFORMATION_TYPE,
	DS_SYS_USER,
	DS_PERSISTED_SQUID,
	DS_CONNECTION,
	DS_JOIN,
	DS_SOURCE_TABLE,
	DS_SYS_REPOSITORY,
	DS_CONNECTION_TYPE,
	DS_SQUID_TYPE,
	DS_JOIN_TYPE,
    DS_BREAKPOINT,
    DS_SYS_SERVER_PARAMETER;
    
    
    
}
