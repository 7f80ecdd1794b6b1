package com.veltator.uwb.vendorservice;

public final class R {}
