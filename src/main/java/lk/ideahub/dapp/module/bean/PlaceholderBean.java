/*
 * Empty class with no fields or methods; it carries no data.
 */
package lk.ideahub.dapp.module.bean;

public class PlaceholderBean {

}
