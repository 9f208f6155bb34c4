package com.alveza.datashire.server.model;

public class Transformation {
}
