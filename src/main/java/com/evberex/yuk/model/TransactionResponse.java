/*
 * Wraps a result code and message with a list of Transaction records. The list reference is stored
 * and handed back unchanged, and it stays null until setTransactions is called.
 */
package com.evberex.yuk.model;

import java.util.List;

public class TransactionResponse {
	private int result_code;
	private String result_msg;
	private List<Transaction> transactions;
	
	public int getResult_code() {
		return result_code;
	}
	public String getResult_msg() {
		return result_msg;
	}
	public List<Transaction> getTransactions() {
		return transactions;
	}
	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}
	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}
	public void setTransactions(List<Transaction> transactions) {
		this.transactions = transactions;
	}
	
}
