package com.brinerio.models

/**
 * Server model; no field of it is read in the app.
 */
class Business
