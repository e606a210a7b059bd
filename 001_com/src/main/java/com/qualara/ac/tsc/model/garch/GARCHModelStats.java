/*
 * Holds fitted GARCH results as two serializable parts: an ARMA mean part and a GARCH variance
 * part. Each part is built with its orders and constant, then filled through setters. The outer
 * object's parts stay null until setArmaPart and setGarchPartt are called. Array fields start
 * empty rather than null. Setters store the given arrays by reference and getters return them as
 * they are, so callers share them.
 */
package com.qualara.ac.tsc.model.garch;

import java.io.Serializable;

import com.qualara.math.MissingValue;

public class GARCHModelStats implements Serializable {

	private ArmaPart armaPart = null;

	private GarchPart garchPart = null;

	public void setArmaPart(ArmaPart ap) {
		armaPart = ap;
	}

	public ArmaPart getArmaPart() {
		return armaPart;
	}

	public void setGarchPartt(GarchPart gp) {
		garchPart = gp;
	}

	public GarchPart getGarchPart() {
		return garchPart;
	}

	public static class ArmaPart implements Serializable {

		public ArmaPart(int p, int q, double constant) {
			this.p = p;
			this.q = q;
			this.constant = constant;
		}

		/**
		 * The initializer runs before the constructor body, which always replaces this value with
		 * the passed constant.
		 */
		private double constant = MissingValue.getMissing();

		/**
		 * p, q and constant have no setters, so they keep the values given to the constructor.
		 */
		private int p = 0;

		private int q = 0;

		/**
		 * Readers see length 0 here until setAR is called; passing null to a setter replaces this
		 * empty array with null.
		 */
		private double[] ar = new double[0];

		private double[] coefficients = new double[0];

		private double[] residuals = new double[0];

		public double[] getAR() {
			return ar;
		}

		public void setAR(double[] arr) {
			ar = arr;
		}

		public double[] getCoefficients() {
			return coefficients;
		}

		public void setCoefficients(double[] coeff) {
			coefficients = coeff;
		}

		public double[] getResiduals() {
			return residuals;
		}

		public void setResiduals(double[] res) {
			residuals = res;
		}

		public double getConstant() {
			return constant;
		}

		public int getP() {
			return p;
		}

		public int getQ() {
			return q;
		}

	}

	public static class GarchPart implements Serializable {

		private int gp;

		private int gq;

		/**
		 * Unlike ArmaPart, the orders and constant here can be changed after construction.
		 */
		private double constant = MissingValue.getMissing();

		private double[] residuals = new double[0];

		private double[] coeff4ResidualSqr = new double[0];

		private double[] pastVariances = new double[0];

		private double[] coeff4Var = new double[0];

		public GarchPart(int gp, int gq, double constant) {
			this.gp = gp;
			this.gq = gq;
			this.constant = constant;
		}

		public int getGP() {
			return gp;
		}

		public void setGP(int p) {
			gp = p;
		}

		public int getGQ() {
			return gq;
		}

		public void setGQ(int q) {
			gq = q;
		}

		public double getConstant() {
			return constant;
		}

		public void setConstant(double c) {
			constant = c;
		}

		public double[] getResiduals() {
			return residuals;
		}

		/**
		 * This setter writes the same field that getResiduals returns.
		 */
		public void setResiduals4ResidualSqr(double[] r) {
			residuals = r;
		}

		public double[] getCoeff4ResidualSqr() {
			return coeff4ResidualSqr;
		}

		public void setCoeff4ResidualSqr(double[] coeff) {
			coeff4ResidualSqr = coeff;
		}

		public double[] getPastVariances() {
			return pastVariances;
		}

		public void setPastVariances(double[] v) {
			pastVariances = v;
		}

		public double[] getCoeff4Var() {
			return coeff4Var;
		}

		public void setCoeff4Var(double[] coeff) {
			coeff4Var = coeff;
		}

	}

}
