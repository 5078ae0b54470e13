/*
 * Keeps a process-wide product list that is loaded from SharedPreferenceHelper on first use and
 * written back through save() after each change that succeeds. Every method reaches the list
 * through getInternalNotebookList, and membership, duplicate checks and replacement all depend on
 * Product.equals through contains and indexOf. Readers outside the class get the result of
 * Utils.cloneProductList rather than the cached list itself.
 */
package com.prinolor.model;

import com.prinolor.utils.SharedPreferenceHelper;
import com.prinolor.utils.Utils;

import java.util.ArrayList;

public class Notebook {
	
	/**
	 * Shared cache for all methods; it stays null until the first access loads it.
	 */
	private static ArrayList<Product> notebookList;
	
	private static void save(){
		SharedPreferenceHelper.setNotebook(notebookList);
	}
	
	private static ArrayList<Product> getInternalNotebookList(){
		if(notebookList==null){
			notebookList = SharedPreferenceHelper.getNotebook();
		}
		return notebookList;
	}
	
	public static ArrayList<Product> getNotebookList() {
		ArrayList<Product> internalNotebookList = getInternalNotebookList();
		return Utils.cloneProductList(internalNotebookList);
	}

	public static boolean isProductInNotebook(Product product) {
		ArrayList<Product> notebookList = getInternalNotebookList();
		
		return notebookList.contains(product);
	}

	public static boolean addProductToNotebook(Product product) {
		ArrayList<Product> notebookList = getInternalNotebookList();
		
		boolean productAdded = false;
		
		// A product equal to one already stored is refused, so adding it again returns false and
		// nothing is saved.
		if (!notebookList.contains(product)) {
			notebookList.add(product);
			productAdded = true;
			save();
		}
		
		return productAdded;
	}
	
	public static boolean updateProductInNotebook(Product productToReplace, Product productToInsert) {
		ArrayList<Product> notebookList = getInternalNotebookList();
		
		boolean productReplaced = false;
		
		// Returns false without saving when the two products are equal or the old one is absent;
		// otherwise the first equal entry is overwritten in place and keeps its position.
		if (!productToReplace.equals(productToInsert) && notebookList.contains(productToReplace)) {
			productReplaced = true;
			int indexOfProductToReplace = notebookList.indexOf(productToReplace);
			notebookList.set(indexOfProductToReplace, productToInsert);
			save();
		}
		
		return productReplaced;
	}

	public static boolean removeProductFromNotebook(Product product) {
		ArrayList<Product> notebookList = getInternalNotebookList();

		boolean productRemoved = false;
		
		if (notebookList.contains(product)) {
			productRemoved = true;
			notebookList.remove(product);
			save();
		}
		
		return productRemoved;
	}

	/**
	 * Each removal goes through removeProductFromNotebook, so save runs once per removed product.
	 */
	public static void removeAllProductsFromNotebook() {
		ArrayList<Product> notebookList = getInternalNotebookList();
		
		// iterate over a copy, since removing modifies the list
		for (Product product : new ArrayList<Product>(notebookList)) {
			removeProductFromNotebook(product);
		}
	}

	/**
	 * Linear scan that returns the first stored product whose ID equals productId, or null when
	 * none matches.
	 */
	public static Product getProductInNotebook(String productId) {
		Product productToReturn = null;
		ArrayList<Product> notebookList = getInternalNotebookList();
		
		for (Product product : notebookList) {
			if (product.getProductID().equals(productId)) {
				productToReturn = product;
				break;
			}
		}
		
		return productToReturn;
	}
	
}
