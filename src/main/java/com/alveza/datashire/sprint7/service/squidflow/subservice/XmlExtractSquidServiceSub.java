/*
 * Extract sub-service with no logic of its own; both constructors pass a token or relational data
 * manager straight to ExtractServicesub.
 */
package com.alveza.datashire.sprint7.service.squidflow.subservice;

import com.alveza.datashire.adapter.IRelationalDataManager;

public class XmlExtractSquidServiceSub extends ExtractServicesub {

	public XmlExtractSquidServiceSub(String token){
		super(token);
		
	}
	
	protected XmlExtractSquidServiceSub(IRelationalDataManager adapter){
		super(adapter);
		
	}
	
	
	
	
}
