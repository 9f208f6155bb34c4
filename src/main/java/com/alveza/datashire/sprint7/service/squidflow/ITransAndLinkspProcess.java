/*
 * drapTransformationAndLink turns command text into SpecialTransformationAndLinks lists and
 * reports through out; setTransfromation works on one TransformationLink with two ints, n and
 * order, and has no status channel.
 */
package com.alveza.datashire.sprint7.service.squidflow;

import com.alveza.datashire.entity.SpecialTransformationAndLinks;
import com.alveza.datashire.entity.TransformationLink;
import com.alveza.datashire.utility.ReturnValue;

import java.util.List;

public interface ITransAndLinkspProcess {
	
	public List<SpecialTransformationAndLinks> drapTransformationAndLink(String cmd, ReturnValue out);
	void setTransfromation(TransformationLink transformationLink, int n,
			int order);
}
