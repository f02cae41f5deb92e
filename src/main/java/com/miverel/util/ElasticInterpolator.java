/*
 * Maps animation progress to an elastic curve that overshoots and oscillates. getInterpolation
 * picks in, out or inout by the type given at construction. Each of these returns 0 for an input
 * of exactly 0 and 1 for any input of 1 or more.
 */
package com.miverel.util;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator{
	 private EasingType.Type type;
	    private float amplitude;
	    private float period;

	    public ElasticInterpolator(EasingType.Type type, float amplitude,
	            float period) { this.type = type;

	        this.amplitude = amplitude;
	        this.period = period;
	    }

		@Override
		public float getInterpolation(float input) {
			// Compares the type by reference, so a null type returns 0 for every input.
			return type == EasingType.Type.IN ? in(input, amplitude, period)
            : type == EasingType.Type.OUT ? out(input, amplitude, period)
                    : type == EasingType.Type.INOUT ? inout(input, amplitude,
                            period) : 0.0f;

		}
	    private float in(float t, float a, float p) {

	        float s = 0.0f;
	        if (t == 0) {
	            return 0.0f;
	        } else if (t >= 1) {
	            return 1.0f;
	        } else {
	            // A period of 0 becomes 0.3, and an amplitude below 1 becomes 1 with a phase shift
	            // of p/4; a larger amplitude takes its shift from asin(1/a).
	            if (p == 0) {
	                p = 0.3f;
	            }
	            if (a == 0.0f || a < 1) {
	                a = 1f;

	                s = p / 4;
	            } else {
	                s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
	            }
	            // Example with a=1, p=0.3 and t=0.5: s is 0.075, t becomes -0.5, 2^-5 is 0.03125
	            // and the sine is about 0.5, giving about -0.0156, a small dip below 0 early in
	            // the animation.
	            return (float) -(a
	                    * Math.pow(2, 10 * (t -= 1))
	                    * Math.sin((t - s) * (2 * Math.PI) / p));
	        }
	    }

	    private float out(float t, float a, float p) {

	        float s = 0.0f;
	        if (t == 0) {
	            return 0.0f;
	        } else if (t >= 1) {
	            return 1.0f;
	        } else {
	            if (p == 0) {
	                p = 0.3f;
	            }
	            if (a == 0.0f || a < 1) {
	                a = 1f;
	                s = p / 4;
	            } else {
	                s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
	            }
	            // Mirrors in: the 2^(-10t) factor shrinks the swing around 1 as t grows.
	            return (float) (a * Math.pow(2, -10 * t)
	                    * Math.sin((t - s) * (2 * Math.PI) / p) + 1);
	        }
	    }

	    private float inout(float t, float a, float p) {

	        float s = 0.0f;
	        if (t == 0) {
	            return 0.0f;
	        } else if (t >= 1) {
	            return 1.0f;
	        } else {
	            if (p == 0) {
	                // Uses a longer default period of 0.45, then doubles t so that each half of
	                // the input range runs one elastic half-curve scaled by 0.5.
	                p = 0.3f * 1.5f;
	            }
	            if (a == 0.0f || a < 1) {
	                a = 1;
	                s = p / 4;
	            } else {
	                s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
	            }
	            if ((t *= 2) < 1) {
	                return (float) (-0.5f * (a * Math.pow(2, 10 * (t -= 1))
	                        * Math.sin((t - s) * (2 * Math.PI) / p)));
	            } else {
	                return (float) (a * Math.pow(2, -10 * (t -= 1))
	                        * Math.sin((t - s) * (2 * Math.PI) / p) * 0.5 + 1);
	            }
	        }

	    }}
