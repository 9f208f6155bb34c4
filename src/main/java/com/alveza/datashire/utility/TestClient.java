/*
 * Command-line entry point whose main method only calls get.
 */
package com.alveza.datashire.utility;

public class TestClient{

	public static void main(String[] args) {
		get();
		
	}
	static void get(){
	}
	static void post(){
		
	}
	static void delete(){
		
	}
	static void put(){
		
	}
}
