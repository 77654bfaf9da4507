package com.welveza.security;

public final class R {
	private R() {}
}
