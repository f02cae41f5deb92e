/*
 * Models a straight line y = kx + b, with helpers for perpendicular and parallel lines, point
 * lookups and intersections. The constructors replace a zero slope with 0.01, so getX and
 * getChuiZhi never divide by zero, and two points with the same x get slope 9999.
 */
package com.miverel.util;

public class Line{
	public float k=1;
	public float b=0;
	
	public Line(float k,float b){
		if(k==0) this.k=0.01f;
		else this.k=k;
		this.b=b;
	}
	
	public Line(float k,float x1,float y1){
		if(k==0) this.k=0.01f;
		else this.k=k;
		this.b=y1-x1*k;
	}
	
	/**
	 * For (0,0) and (2,4), k is 2 and b is 0; equal y values give 0.01 before equal x is tested.
	 */
	public Line(float x1,float y1,float x2,float y2){
		if(y2==y1)
			k=0.01f;
		else
			if(x2==x1)
				k=9999;
			else
				k=(y2-y1)/(x2-x1);
		b=y1-k*x1;
		
	}
	
	public Line getChuiZhi(float x,float y){
		Line l=new Line(-1/k,x/k+y);
		return l;
	}
	public Line getPingXing(double dis,boolean add){
		// Vertical shift of dis·sqrt(1+k²) moves the line by a perpendicular distance of dis.
		double a= dis/ Math.cos(Math.atan(this.k));
		if(add){
			Line l=new Line(this.k,this.b+(float)a);
			return l;
		}else{
			Line l=new Line(this.k,this.b-(float)a);
			return l;
		}
		
	}
	public double getDistance(float x1,float y1,float x2,float y2){
		return Math.sqrt(Math.pow(y2-y1, 2)+Math.pow(x2-x1, 2));
	}
	public Line getPingXing(float x,float y){
		Line l=new Line(this.k,y-this.k*x);
		return l;
	}
	
	public float getX(float y){
		return (y-this.b)/this.k;
	}
	
	public float getY(float x){
		return this.k*x+this.b;
	}
	
	public static float[] getCrossPoint(Line l1,Line l2) {
		float[] p=new float[2];
		// For parallel lines the denominator is 0, so float division yields an infinite or NaN
		// point.
		p[0]=(l1.b-l2.b)/(l2.k-l1.k);
		p[1]=l1.k*p[0]+l1.b;
		return p;
	}
}
