package com.samsung.accessory.api;

parcelable SAServiceDescriptionV2;
