package com.alveza.datashire.server.model;

/**
 * Transformation link of the server mappers (DS_TRANSFORMATION_LINK); the entity bean as is.
 */
public class TransformationLink extends com.alveza.datashire.entity.TransformationLink {
}
