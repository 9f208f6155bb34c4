/*
 * Loads a map from transformation type to its input definitions once, when the class is
 * initialized, and answers lookups on it. The static block fills transformationInputs before
 * either getter can run. The getters may therefore read a map that is fully loaded, partly loaded
 * after a parse error, or empty when the resource is missing.
 */
package com.alveza.datashire.server.utils.utility;

import com.alveza.datashire.enumeration.TransformationTypeEnum;
import com.alveza.datashire.server.model.TransInputDefinition;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 从 config/transformationInput.xml 加载各转换类型的输入定义。
  */
public class TransformationInputConfigUtils  {
	
	public static Map<TransformationTypeEnum, List<TransInputDefinition>> transformationInputs
			= new HashMap<TransformationTypeEnum, List<TransInputDefinition>>();	
	
	static{
		loadInputConfig();
	}
	private static void loadInputConfig(){
	      try {  
	        SAXBuilder builder = new SAXBuilder();
	        // 不解析外部实体
	        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

	        InputStream configFile = null;
			// The resource is looked up on the context class loader under config/ first and then
			// under classes/config/. If neither exists, the map stays empty.
			configFile = Thread.currentThread().getContextClassLoader().getResourceAsStream("config/transformationInput.xml");

			if (configFile == null){
				configFile = Thread.currentThread().getContextClassLoader().getResourceAsStream("classes/config/transformationInput.xml");
			}

			if(configFile == null)
				return;
	        Document doc = builder.build(configFile);   
	        Element foo = doc.getRootElement();  
	        List allChildren = foo.getChildren();  
		    Element transformation =null;
		    TransformationTypeEnum trans;
		    TransInputDefinition transInputDefinition = null;
		    Element input =null;
	        for (int i = 0; i < allChildren.size(); i++) { 
	        	transformation = (Element) allChildren.get(i); 	
	        	// Each root child's Name attribute must equal a TransformationTypeEnum constant.
	        	// An unknown or missing name throws, which the catch prints, and loading stops for
	        	// this and all later entries; a repeated Name replaces the earlier list.
	        	trans = TransformationTypeEnum.valueOf(transformation.getAttribute("Name").getValue());

		        List<TransInputDefinition> list = new ArrayList<TransInputDefinition>();
	        	
	        	List allInputChildren = transformation.getChildren();	
	        	for (int j = 0; j < allInputChildren.size(); j++) { 
	        		input = (Element) allInputChildren.get(j);
	        		transInputDefinition = new TransInputDefinition();
	        		transInputDefinition.setTransformationTypeEnum(trans);
	        		// Each input element needs Description, Input_Data_Type and a numeric
	        		// Input_Order; a missing attribute or a non-number ends loading the same way.
	        		transInputDefinition.setDescription(((Element) allInputChildren.get(j)).getAttribute("Description").getValue());
	        		transInputDefinition.setInput_Data_Type(((Element) allInputChildren.get(j)).getAttribute("Input_Data_Type").getValue());
	        		transInputDefinition.setInput_Order(Integer.parseInt(((Element) allInputChildren.get(j)).getAttribute("Input_Order").getValue()));
		        	list.add(transInputDefinition);
	        	}	    
	        	transformationInputs.put(trans, list);
	        } 
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    } 
	}

	public static int getMaxInputOrderByTransType(TransformationTypeEnum transType){

		// Returns -99 when the type has no entry or an empty list; otherwise the largest
		// Input_Order, so orders 1, 2 and 3 give 3.
		int i=-99;
		if(transformationInputs.containsKey(transType)){
			for (TransInputDefinition item : transformationInputs.get(transType)) {
				i = Math.max(i, item.getInput_Order());
			}
		}

		return i;
	}

	public static String getInputDataTyperByTransType(TransformationTypeEnum transType){

		String i = "";
		if(transformationInputs.containsKey(transType)){
			// Each item overwrites the result, so it ends up as the last input's Input_Data_Type
			// in file order, or "" when the type is absent.
			for (TransInputDefinition item : transformationInputs.get(transType)) {
				i = item.getInput_Data_Type();
			}
		}

		return i;
	}
	
}
