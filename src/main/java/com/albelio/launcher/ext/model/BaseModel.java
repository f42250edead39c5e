/*
 * Common base type for the model classes; it declares no members.
 */
package com.albelio.launcher.ext.model;

public abstract class BaseModel {
}
