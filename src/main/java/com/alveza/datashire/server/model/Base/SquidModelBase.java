package com.alveza.datashire.server.model.Base;

public class SquidModelBase {
}
