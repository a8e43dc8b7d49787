/*
 * Binary floating point built from integers: a number is the mantissa value times 2 to the power,
 * normalized so that its magnitude is at least 2^29 and below 2^30, with zero stored as 0 at power
 * 0. Arithmetic works either in place on this or from two operands into this, and long arguments
 * are first wrapped into a Float. Low bits are dropped rather than rounded. The valid flag marks a
 * failed result, such as division by zero; it spreads through the arithmetic and makes the integer
 * conversions return 0. cos builds a Taylor series on top of division, multiplication and
 * subtraction.
 */
package PriveNor;

public class Float {
    /**
     * After normalize, a positive mantissa lies in [2^29, 2^30) and a negative one in (-2^30,
     * -2^29].
     */
    public long value;
    /**
     * Binary exponent: the number is value * 2^power. Example: 1 is stored as 2^29 with power -29.
     */
    public short power;
    
    public Float() {
        value = 0;
        power = 0;
        valid = true;
    }
    
    /**
     * The valid initializer below has already run at this point, even though it is declared later,
     * so normalize does not return early.
     */
    public Float( long val ) {
        value = val;
        power = 0;
        normalize();
    }
    
    public Float( Float val ) {
        value = val.value;
        power = val.power;
        valid = val.valid;
    }
    
    /**
     * Once false, the long-argument operations and cos leave the object unchanged, and convlong
     * and convint return 0.
     */
    public boolean valid = true;

    /**
     * The current valid flag is kept; only the mantissa and exponent are replaced.
     */
    public void conv( long val ) {
        value = val;
        power = 0;
        normalize();
    }
    
    public void conv( long val, short pow, boolean isvalid ) {
        value = val;
        power = pow;
        valid = isvalid;
        normalize();        
    }
    
    public void conv( Float val ) {
        value = val.value;
        power = val.power;
        valid = val.valid;
    }
    
    /**
     * Aligns the exponents by shifting right the operand with the smaller power, which drops its
     * low bits, then adds the mantissas and renormalizes. Example: 1 + 1 gives 2^30 at power -29,
     * which normalize turns into 2^29 at power -28, that is 2.
     */
    public void add( Float val ) {   	
        if( valid && val.valid ) {
            if( value == 0 ) {
                conv( val );
                return;
            }
            if( val.value == 0 ) {
                return;
            }
            long tmp;
            if( val.power <= power ) {
                tmp = val.value;
                tmp = tmp >> ( power - val.power );
                value += tmp;
            }
            else {
                tmp = value;
                tmp = tmp >> ( val.power - power );
                value = tmp + val.value;
                power = val.power;
            }
            normalize();
            return;
        }
        valid = false;
    }
    
    /**
     * Writes val1 + val2 into this. When both operands are valid, any earlier invalid state of
     * this is cleared.
     */
    public void add( Float val1, Float val2 ) {   	
        if( val1.valid && val2.valid ) {
            valid = true;
            if( val1.value == 0 ) {
                conv( val2 );
                return;
            }
            if( val2.value == 0 ) {
                conv( val1 );
                return;
            }
            long tmp;
            if( val2.power <= val1.power ) {
                tmp = val2.value;
                tmp = tmp >> ( val1.power - val2.power );
                value = val1.value + tmp;
                power = val1.power;
            }
            else {
                tmp = val1.value;
                tmp = tmp >> ( val2.power - val1.power );
                value = tmp + val2.value;
                power = val2.power;
            }
            normalize();
            return;
        }
        valid = false;
    }
    
    public void add( long val ) {
        if( !valid ) return ;
        Float num = new Float( val );
        
        num.normalize();
        add( num );
    }
    
    /**
     * Mirrors add(Float) with the operand negated before shifting. A zero receiver becomes the
     * negated operand.
     */
    public void sub( Float val ) {   	
        if( valid && val.valid ) {
            if( value == 0 ) {
                conv( val );
                value *= -1;
                return;
            }
            if( val.value == 0 ) {
                return;
            }
            long tmp;
            if( val.power <= power ) {
                tmp = -val.value;
                tmp = tmp >> ( power - val.power );
                value += tmp;
            }
            else {
                tmp = value;
                tmp = tmp >> ( val.power - power );
                value = tmp - val.value;
                power = val.power;
            }
            normalize();
            return;
        }
        valid = false;
    }
    
    /**
     * Writes val1 - val2 into this. cos uses it to strip the whole periods from its argument.
     */
    public void sub( Float val1, Float val2 ) {   	
        if( val1.valid && val2.valid ) {
            valid = true;
            if( val1.value == 0 ) {
                conv( val2 );
                value *= -1;
                return;
            }
            if( val2.value == 0 ) {
                conv( val1 );
                return;
            }
            value = val1.value;
            long tmp;
            if( val2.power <= val1.power ) {
                tmp = val2.value;
                tmp = tmp >> ( val1.power - val2.power );
                value = val1.value - tmp;
                power = val1.power;
            }
            else {
                tmp = val1.value;
                tmp = tmp >> ( val2.power - val1.power );
                value = tmp - val2.value;
                power = val2.power;
            }
            normalize();
            return;
        }
        valid = false;
    }
    
    public void sub( long val ) {
        if( !valid ) return ;
        Float num = new Float( val );
        
        num.normalize();
        sub( num );
    }
    
    /**
     * Splits each mantissa into a high part (value >> 15) and its low 15 bits, then adds the three
     * larger partial products and skips low times low. The sum approximates the exact product
     * divided by 2^30, hence the +30 on the power. Example: 1 * 1 has high parts 2^14 and low
     * parts 0, giving 2^28 at power -28, which normalizes back to 2^29 at power -29.
     */
    public void mtp( Float val ) {
        if( valid && val.valid ) {
            long t1 = value >> 15, t2 = val.value >> 15;
            value = t1 * t2 + ((t1 * ( val.value & 0x00007fff)) >> 15) + ((t2 * ( value & 0x00007fff)) >> 15);
            power += val.power + 30;
            normalize();
            return;
        }
        valid = false;
    }
    
    /**
     * Uses the same partial-product scheme to write val1 * val2 into this. The cast keeps the
     * summed exponent in a short.
     */
    public void mtp( Float val1, Float val2 ) {
                if( val1.valid && val2.valid ) {
            valid = true;
            long t1 = val1.value >> 15, t2 = val2.value >> 15;
            value = t1 * t2 + ((t1 * ( val2.value & 0x00007fff)) >> 15) + ((t2 * ( val1.value & 0x00007fff)) >> 15);
            power = (short)( val1.power + val2.power + 30 );
            normalize();
            return;
        }
        valid = false;
    }
    
    public void mtp( long val ) {
        if( !valid ) return ;
        Float num = new Float( val );
        
        num.normalize();
        mtp( num );
    }
    
    /**
     * Divides this by val in place, and fails for a zero or invalid divisor or an invalid
     * receiver. The quotient mantissa is about value * 2^30 / val.value, so 30 is taken off the
     * power.
     */
    public void div( Float val ) {
        if( val.value == 0 || !val.valid || !valid ) {
            valid = false;
            return;
        }
        boolean negative = false;
        power -= val.power + 30;
        long divisor = val.value;
        long tmp1 = value;
        // Both operands are made non-negative before dividing. The sign of the result is restored
        // afterwards through negative.
        if( divisor < 0 ) {
            divisor *= -1;
            if( tmp1 < 0 ) {
                tmp1 *= -1;
            }
            else {
                negative = true;
            }
        }
        else {
            if( tmp1 < 0 ) {
                tmp1 *= -1;
                negative = true;
            }
        }
       
        // Long division by the high 15 bits of the divisor, which are never 0 for a normalized
        // divisor. It takes a first quotient, subtracts the correction for the divisor's low bits
        // from the remainder, then gets 15 more quotient bits from the shifted remainder. Example:
        // 1 / 1 gives 2^15 with remainder 0, so value is 2^30 at power -30, which normalizes to 1.
        long divisorD = divisor >> 15;
        value = tmp1 / divisorD;
        long tmp2 = tmp1 - value * divisorD - ( ( value * ( divisor & 0x00007fff ) ) >> 15 );
        value = value << 15;
        tmp2 = tmp2 << 15;
        value += tmp2 / divisorD;
        if( negative ) {
            value *= -1;
        }
        normalize();
    }
    
    /**
     * Two-operand form of div that writes val1 / val2 into this. valid is set true only when the
     * division can go ahead.
     */
    public void div( Float val1, Float val2 ) {
        if( val2.value == 0 || !val2.valid || !val1.valid ) {
            valid = false;
            return;
        }
        valid = true;
        power = (short)( val1.power - val2.power - 30 );
        long divisor = val2.value;
        boolean negative = false;
        long tmp1 = val1.value;
        if( divisor < 0 ) {
            divisor *= -1;
            if( tmp1 < 0 ) {
                tmp1 *= -1;
            }
            else {
                negative = true;
            }
        }
        else {
            if( tmp1 < 0 ) {
                tmp1 *= -1;
                negative = true;
            }
        }
       
        long divisorD = divisor >> 15;
        value = tmp1 / divisorD;
        long tmp2 = tmp1 - value * divisorD - ( ( value * ( divisor & 0x00007fff ) ) >> 15 );
        value = value << 15;
        tmp2 = tmp2 << 15;
        value += tmp2 / divisorD;
        if( negative ) {
            value *= -1;
        }
        normalize();
    }
    
    /**
     * A zero val makes the result invalid through div.
     */
    public void div( long val ) {
        if( !valid ) return ;
        Float num = new Float( val );
        
        num.normalize();
        div( num );
    }
    
    /**
     * Shifts value into the normalized range and adjusts power by the same amount, so the
     * represented number stays the same. Zero is stored with power 0.
     */
    public void normalize() {
        if( !valid ) return ;
        // A mantissa that is too large is halved, with the power raised, one bit per recursive
        // call.
        if( value >= ( 1 << 30 ) || value <= -( 1 << 30 ) ) {
            value >>= 1;
            ++power;
            normalize();
        }
        else if( value != 0 ) {
            if( value > 0 ) {
                // Tiny positive mantissas skip 26 doublings at once. Example: 1 becomes 2^26 here
                // and reaches 2^29 after three more doublings.
                if( value < 16 ) {
                    value <<= 26;
                    power -= 26;
                }
                while( value < ( 1 << 29 ) ) {
                    value <<= 1;
                    --power;
                }
            }
            else {
                // A negative mantissa is doubled until it is at or below -2^29, and doubling keeps
                // its sign.
                while( value > -( 1 << 29 ) ) {
                    value <<= 1;
                    --power;
                }
            }
        }
        else {
            power = 0;
        }
    }
    
    /**
     * Integer part, rounded toward negative infinity by the arithmetic shift. It returns 0 when
     * invalid, and -1 for numbers whose power is above 2. Example: 2^29 at power -28 gives 2.
     */
    public long convlong() {
        if( !valid ) return 0;
        if( power > 2 ) return -1;
        long tmp = value;
        if( power > 0 ) {
            tmp <<= power;
        }
        else {
            tmp >>= -power;
        }
        return tmp;
    }
    
    /**
     * A negative power halves the value one step at a time, rounding toward zero, and a power
     * above 1 saturates to ±999999. Example: the table entry for 1 is 2^29 at power -22, which 22
     * halvings bring to 128.
     */
    public int convint() {
        if( !valid )
            return 0;
        int tmp = (int)value;
        if( power < 0 ) {
            for( short i = 0; i > power; --i ) {
                tmp /= 2;
            }
        }
        else if( power > 1 ) {
            if( value > 0 )
                tmp = 999999;
            else
                tmp = -999999;
        }
        else
            tmp <<= power;
        
        return tmp;
    }
    
    // Cosine by Taylor series after reducing the argument by the period
    public void cos( Float val, Float pi ) {
        if( !valid ) return ;
        Float x = new Float();
        Float val2 = new Float();
        Float tmp = new Float();
        
        // x = val - n * pi, where n = convlong(val / pi) is the whole number of periods rounded
        // down. val2 then holds x squared for the series.
        val2.div( val, pi );
        long tmp2 = val2.convlong();
        tmp = new Float( pi );
        tmp.mtp( tmp2 );
        x.sub( val, tmp );
        val2.mtp( x, x );
        
        Float curval = new Float( 1 );
        long sign = 1;
        // The sum is cleared only here, so val may be this object itself, as in the cosine table,
        // since x and its square are already taken.
        value = 0;
        power = 0;
        Float factorial = new Float( 1 );
        // Term k is (-1)^k * x^(2k) / (2k)!: factorial gains (2k-1)(2k), giving 1, 2, 24, 720, and
        // curval gains a factor x^2 per term. At most 13 terms are summed; the loop stops early
        // when a term is zero or its exponent is more than 12 below the sum's.
        for( tmp2 = 0; tmp2 < 13; ++tmp2 ) {
            if( tmp2 > 0 ) {
                factorial.mtp( ( tmp2 * 2 - 1 ) * ( tmp2 * 2 ) );
            }
            tmp.div( curval, factorial );
            tmp.value *= sign;
            if( tmp2 > 0 && ( power - tmp.power > 12 || tmp.value == 0 ) ) {
                break;
            }
            add( tmp );
            curval.mtp( val2 );
            sign = -sign;
        }
    }
}
